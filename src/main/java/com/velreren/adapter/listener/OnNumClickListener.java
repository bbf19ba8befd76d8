/*
 * Steps the integer in an EditText down or up by one on each click, taking the direction from the
 * clicked view's tag. The value is kept at zero or above and, when maxNum is nonzero, at maxNum or
 * below, with a toast shown instead of going past it.
 */
package com.velreren.adapter.listener;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velreren.publicLib.R;
import com.velreren.utils.PControler2;

public class OnNumClickListener implements View.OnClickListener {
    private EditText etNum;
    private int maxNum;

    public OnNumClickListener(EditText etNum, int maxNum) {
        this.etNum = etNum;
        this.maxNum = maxNum;
    }

    @Override
    public void onClick(View src) {
        String sNum = etNum.getText().toString();
        if (PControler2.isEmpty(sNum)) {
            sNum = "0";
        }
        int num = Integer.valueOf(sNum);
        // The tag must be integer text: "1" lowers, "2" raises, and any other value writes num
        // back unchanged; empty text counts as 0.
        switch (Integer.valueOf((String) src.getTag())) {
            case 1:
                if (num > 0) {
                    num--;
                }
                break;
            case 2:
                // maxNum 0 means no limit; with maxNum 5 and text "5", the toast shows and 5 is
                // written back.
                if (maxNum != 0 && num + 1 > maxNum) {
                    PControler2.makeToast(etNum.getContext(), R.string.canNotBeMoreThanMaxNum, Toast.LENGTH_SHORT);
                } else {
                    num++;
                }
                break;
            default:
                break;
        }
        etNum.setText(String.valueOf(num));
    }

}
