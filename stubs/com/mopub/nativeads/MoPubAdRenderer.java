// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubAdRenderer (not served): the common type of
// the renderers the code registers; nothing is ever rendered.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
