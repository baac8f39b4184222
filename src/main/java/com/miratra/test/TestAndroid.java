package com.miratra.test;

import android.app.Activity;

/**
 * 测试用页面
 */
public class TestAndroid extends Activity {
}
