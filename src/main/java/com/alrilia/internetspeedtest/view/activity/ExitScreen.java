/*
 * Shows the exit layout and finishes itself 1500 ms later. The no-argument Handler binds to the
 * looper of the thread running onCreate, which is the main thread.
 */
package com.alrilia.internetspeedtest.view.activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.alrilia.internetspeedtest.R;

/**
 * The goodbye screen that Quit opens; it closes itself after a moment.
 */
public class ExitScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }
}
