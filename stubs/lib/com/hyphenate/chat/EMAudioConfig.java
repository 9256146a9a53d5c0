// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
package com.hyphenate.chat;

/** Audio settings of a CDN push; the app takes the defaults. */
public class EMAudioConfig {
}
