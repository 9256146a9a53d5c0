// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
// The stand-in carries no media, so no statistics are ever reported.
package com.hyphenate.chat;

public class EMStreamStatistics {
}
