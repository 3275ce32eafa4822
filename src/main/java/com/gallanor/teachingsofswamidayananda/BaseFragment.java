/*
 * Fragment base class that caches its host as MainActivity, ignores activity results and returns
 * false from its back hook unless a subclass overrides it.
 */
package com.gallanor.teachingsofswamidayananda;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment
{

    public MainActivity mActivity;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException when the fragment is hosted by any activity other
        // than MainActivity.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

    }


    public boolean onBackPressed()
    {
        return false;
    }


}
