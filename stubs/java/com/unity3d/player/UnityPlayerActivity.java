// Stand-in for Unity's UnityPlayerActivity (Unity, the host engine, is not rebuilt): a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
