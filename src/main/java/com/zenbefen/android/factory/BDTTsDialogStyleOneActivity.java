package com.zenbefen.android.factory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zenbefen.android.factory.util.event.EventUtil;

/**
 * The read-aloud settings: voice, speed, one news or continuous, and the sleep timer. Each option
 * posts its choice to the read service under the sign "BDTTsDialogActivity".
 */
public class BDTTsDialogStyleOneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdtts_dialog_layout);
    }

    /** An option's tag is "action" or "action/value"; the speed ("source") goes as an Integer. */
    public void onOptionClick(View view) {
        String[] option = ((String) view.getTag()).split("/");
        Object value = null;
        if (option.length > 1) {
            value = "source".equals(option[0]) ? Integer.valueOf(option[1]) : option[1];
        }
        EventUtil.getInstance().post("BDTTsDialogActivity", option[0], value);
    }
}
