/*
 * Turns a push notification, delivered as intent extras, into a modal dialog shown from a
 * title-less activity. The push type picks the title and decides between a single confirm button
 * and a confirm/cancel pair. Every close path dismisses the dialog and finishes the activity. For
 * the two-button types, confirming with no session ("0") opens Intro and passes the push type and
 * room along.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;

import soldelix.apiclass.PelrolixConfig;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;

public class AlertDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // GCM Service  메세지 받아오기
        Intent intent = getIntent();
        // equals is called on gcm_type and gcm_msg, so both extras must be non-null; the room
        // extras are used only by the confirm handler.
        final String gcm_msg = intent.getStringExtra("gcm_message");
        final String gcm_type = intent.getStringExtra("gcm_type");

        final String room_code = intent.getStringExtra("room_code");
        final String room_title = intent.getStringExtra("room_title");

        // AlertDialog 생성
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (gcm_type.equals("99")) {
            builder.setTitle(R.string.gcm_op6);
        } else {
            builder.setTitle(R.string.com_03);
        }

        // An empty message falls back to a fixed string resource instead of an empty body.
        if (gcm_msg.equals("")) {
            builder.setMessage(R.string.log_op2);
        } else {
            builder.setMessage(gcm_msg);
        }

        // gcm_type 이 6, 7, 9, 11, 301, 302 이면 버튼 두 개 노출
        if (gcm_type.equals("6") || gcm_type.equals("7") || gcm_type.equals("9") || gcm_type.equals("11") || gcm_type.equals("301") || gcm_type.equals("302")) {

            // 긍정 버튼 이벤트 설정
            builder.setPositiveButton(R.string.gcm_op13, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog and activity are finished first; startActivity below is still
                    // called on this same instance.
                    dialog.dismiss();
                    finish();

                    // The session code comes from the global user state held by the PelrolixConfig
                    // singleton.
                    String g_session_code = PelrolixConfig.instance().getGlobalUC().g_session_code;

                    CLog.d("ijk", "AlertDialog and g_session_code is " + g_session_code);

                    // Session code "0" means no session. In that case the push type and room
                    // extras go into an Intro intent, which is started to sign in.
                    if (g_session_code.equals("0")) {
                        Intent loginIntent = new Intent(getApplicationContext(), Intro.class);

                        if (gcm_type.equals("6") || gcm_type.equals("7") || gcm_type.equals("9") || gcm_type.equals("11") || gcm_type.equals("301") || gcm_type.equals("302")) {
                            loginIntent.putExtra("push_type", gcm_type);
                            loginIntent.putExtra("room_code", room_code);
                            loginIntent.putExtra("room_title", room_title);
                        }
                        startActivity(loginIntent);
                    } else {
                        // When a session exists, no screen is opened; only a debug log line is
                        // written, with a marker chosen by type group.
                        if (gcm_type.equals("6") || gcm_type.equals("7") || gcm_type.equals("9")) {
                            CLog.d("ijk_ct_reduce", "------ 33 ------");
                        } else if (gcm_type.equals("11")) {
                            CLog.d("ijk_ct_reduce", "------ 34 ------");
                        } else if (gcm_type.equals("301") || gcm_type.equals("302")) {
                            CLog.d("ijk_ct_reduce", "------ 35 ------");
                        }
                    }
                }
            });

            // 취소버튼 이벤트
            builder.setNegativeButton(R.string.gcm_op14, new DialogInterface.OnClickListener() {
                // Cancel closes both the dialog and the activity, so no empty activity stays
                // behind.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            // 확인버튼 이벤트
            builder.setNegativeButton(R.string.com_02, new DialogInterface.OnClickListener() {
                // Every other type, including "99", gets only this one confirm button.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }

        // BACK KEY 버튼 처리
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // setCancelable(false) stops Back from cancelling the dialog, so this listener handles
            // Back itself, finishing the activity as well; returning true consumes the key.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });

        // A non-cancelable dialog can't be dismissed by touching outside it, so every exit goes
        // through a handler that also calls finish.
        builder.setCancelable(false);
        builder.show();
    }
}
