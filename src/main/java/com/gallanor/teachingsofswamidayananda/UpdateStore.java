/*
 * Callback a store view implements so it can be reloaded from a bundle.
 */
package com.gallanor.teachingsofswamidayananda;

import android.os.Bundle;

public interface UpdateStore {
   void updateUI(boolean updateUI, Bundle b);
}
