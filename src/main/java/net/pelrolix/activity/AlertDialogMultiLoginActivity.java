/*
 * Shows a modal dialog for three special push types read from intent extras: "444" ends the app,
 * "98" opens an event link, and "99" shows a plain notice. A single confirm button runs the action
 * for the type.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import net.pelrolix.R;

public class AlertDialogMultiLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // GCM Service  메세지 받아오기
        Intent intent = getIntent();
        final String gcm_msg = intent.getStringExtra("gcm_message");
        final String gcm_type = intent.getStringExtra("gcm_type");
        final String event_url = intent.getStringExtra("event_url");

        // AlertDialog 생성
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Any other type gets no title or message and stays cancelable.
        if (gcm_type.equals("444")) {
            builder.setTitle(R.string.war_61);
            builder.setMessage(R.string.war_58);
        } else if (gcm_type.equals("98")) {
            builder.setTitle(R.string.gcm_op6);
            builder.setMessage(gcm_msg);
        } else if (gcm_type.equals("99")) {
            builder.setTitle(R.string.gcm_op6);
            builder.setMessage(gcm_msg);
        }

        // 확인버튼 이벤트
        builder.setNegativeButton(R.string.com_02, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity closes this task's activities, then System.exit(0) ends the whole
                // process.
                if (gcm_type.equals("444")) {
                    dialog.dismiss();
                    finishAffinity();
                    System.runFinalization();
                    System.exit(0);   ///완전히 종료됌
                } else if (gcm_type.equals("98")) {
                    try {
                        // The pattern matches any URL containing "http" anywhere. If no app can
                        // view it, startActivity throws, and the catch shows a toast and closes.
                        if (event_url.matches(".*http.*")) {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(event_url));
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), getString(R.string.war_84), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else if (gcm_type.equals("99")) {
                    finish();
                }
            }
        });

        // BACK KEY 버튼 처리
        if (gcm_type.equals("444")) {
            builder.setCancelable(false);
        } else if (gcm_type.equals("98")) {
            builder.setCancelable(false);
        } else if (gcm_type.equals("99")) {
            builder.setCancelable(false);
        }
        builder.show();
    }
}
