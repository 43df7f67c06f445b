/**
 * Every test of the app runs with native graphics, as the start class needs for its picture: Robolectric
 * makes one sandbox per graphics mode, and the engine stand-in's JNI library loads into one sandbox only.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.ixsarix.uniphone;

import org.robolectric.annotation.GraphicsMode;
