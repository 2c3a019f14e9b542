/*
 * Dialog telling the user that a test is locked until earlier tests are passed. newInstance reuses
 * one static instance and stores the test numbers in static fields, which onViewCreated turns into
 * a single-test or range message. The host must set dialogListener before a button is pressed,
 * because each button calls it and then dismisses the shared instance.
 */
package ru.velveria.geography_test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Окно-предупреждение о закрытом тесте
 */
public class NotOpenedTest extends DialogFragment {

    /**
     * Shared across calls: after the first call, newInstance returns this same object.
     */
    static NotOpenedTest windows;
    static int idT1 = 1;
    static int idT2 = 1;
    TextView wText;
    Button Yes;
    Button No;

    public static NotOpenedTest newInstance(int t1, int t2) {
        if (windows == null) {
            windows = new NotOpenedTest();
        }
        // The numbers are static fields, not fragment arguments, so the latest newInstance call
        // decides the text, even for an instance created earlier.
        idT1 = t1;
        idT2 = t2;
        return windows;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.warning, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        wText = v.findViewById(R.id.textViewW2);
        Yes = v.findViewById(R.id.button2_W2);
        No = v.findViewById(R.id.button1_W1);
        // Equal numbers mean a single required test, so (3,3) asks for test 3; (2,5) shows the
        // range 2 - 5.
        if (idT1 == idT2) {
            wText.setText("Для активации теста необходимо пройти тест № " + idT1 + " !");
        } else {
            wText.setText("Для активации теста\n необходимо пройти тесты\n c номерами № " + idT1 + " - " + String.valueOf(idT2) + " !");
        }
        Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onDialogPositiveClick();
                windows.dismiss();
            }
        });

        No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onDialogNegativeClick();
                windows.dismiss();
            }
        });

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Public field that the host sets; the button callbacks call it directly.
     */
    public DialogListener dialogListener;
    public interface DialogListener{
        void onDialogPositiveClick();
        void onDialogNegativeClick();
    }
}
