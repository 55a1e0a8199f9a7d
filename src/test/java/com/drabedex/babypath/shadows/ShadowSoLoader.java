package com.drabedex.babypath.shadows;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's SoLoader can't run on the JVM: its init NPEs on ApplicationInfo.nativeLibraryDir (null
 * under Robolectric) and the AARs' .so files are Android (bionic) libraries. Registered for every
 * test in robolectric.properties (shadows=...). loadLibrary fails the way a missing library does,
 * so any code path that really needs native code shows up as UnsatisfiedLinkError.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {}

    @Implementation
    protected static boolean loadLibrary(String shortName) {
        throw new UnsatisfiedLinkError("no native " + shortName + " under Robolectric");
    }
}
