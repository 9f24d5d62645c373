// Stand-in for the Umeng social share SDK (4.x) com.umeng.socialize.media.UMediaObject (something
// that can be shared).
package com.umeng.socialize.media;

public interface UMediaObject {
}
