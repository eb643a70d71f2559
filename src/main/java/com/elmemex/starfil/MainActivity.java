/*
 * Shows the main layout and wires its find-ID button to open FindIDActivity; no other control on
 * the screen is handled here.
 */
package com.elmemex.starfil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private Button IDFindBtn;
    private Button PwdInitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 메인 액티비티
        IDFindBtn = findViewById(R.id.btnFindID);
        // 버튼 클릭 이벤트
        IDFindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from the clicked view's context, which belongs to this
                // activity.
                Intent intent = new Intent(v.getContext(), FindIDActivity.class);
                startActivity(intent);
            }
        });


    }
}
