package com.netease.loftercam.activity;

import android.app.Application;

public class AppContext extends Application {
}
