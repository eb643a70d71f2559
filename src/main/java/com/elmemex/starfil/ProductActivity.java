/*
 * Sets up a product screen: it colours the status bar on newer systems, wires the back icon, and
 * sets the title caption. It then finds six detail text views, the product image and a run button,
 * and empties all six texts so they start blank.
 */
package com.elmemex.starfil;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ProductActivity extends AppCompatActivity
{
    /**
     * Static, so every instance shares it and it outlives the activity; it is given the
     * application context, not the activity.
     */
    private static Context context;

    private Button btnRunBtn;
    private ImageView img_productImg;

    private TextView txtSub1Txt;
    private TextView txtSub2Txt;
    private TextView txtSub3Txt;
    private TextView txtSub4Txt;
    private TextView txtSub5Txt;
    private TextView txtSub6Txt;

    private TextView txtTitleCaption;
    private String loActName = "회원가aaa입";
    ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        // setStatusBarColor exists only from API 21. It takes effect only when system bar
        // backgrounds are drawn and the translucent status flag is cleared, so all three calls go
        // together.
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_color));
        }

        //뒤로 가기용
        img_back = findViewById(R.id.img_back);
        // The back icon behaves like the system Back key.
        img_back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });

        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        //메모리에 컨텍스트를 생성해서 이 페이지에 쓰고자 한다.
        context = getApplicationContext();

        // The layout ids txtSub1 to txtSub6 map in order to txtSub1Txt through txtSub6Txt, which
        // are cleared further down.
        txtSub1Txt = findViewById(R.id.txtSub1);
        txtSub2Txt = findViewById(R.id.txtSub2);
        txtSub3Txt = findViewById(R.id.txtSub3);
        txtSub4Txt = findViewById(R.id.txtSub4);
        txtSub5Txt = findViewById(R.id.txtSub5);
        txtSub6Txt = findViewById(R.id.txtSub6);

        //상품 이미지...
        img_productImg = findViewById(R.id.img_product);

        btnRunBtn = findViewById(R.id.btnRun);
        btnRunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //상세사항 초기화...
        txtSub1Txt.setText("");
        txtSub2Txt.setText("");
        txtSub3Txt.setText("");
        txtSub4Txt.setText("");
        txtSub5Txt.setText("");
        txtSub6Txt.setText("");

    }
}
