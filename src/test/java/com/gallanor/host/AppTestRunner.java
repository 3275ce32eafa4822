package com.gallanor.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the stand-in server (package standin, and the FTP server it hands on to) kept out of the
 * Android sandbox: one server for the whole test JVM, as a server on another machine would be.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin").doNotAcquirePackage("org.apache.ftpserver")
				.doNotAcquirePackage("org.apache.mina").doNotAcquirePackage("org.slf4j").build();
	}
}
