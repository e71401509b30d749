/*
 * Stand-in for React Native's ReactActivity (com.facebook.react:react-android cannot run on this
 * JVM: its native libraries need Android's libandroid.so). A plain AppCompatActivity.
 */
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

public class ReactActivity extends AppCompatActivity {
}
