/*
 * Holds the look of the rating dialogs, their default texts and an account with its password, as
 * plain fields with defaults. Each dialog reads its texts through the getters when it builds its
 * view. initButton applies the shape, the background tint, the text colour and the label to a
 * button, so all dialog buttons look alike. The button colours and the account can be changed with
 * setters; the texts have no setters here.
 */
package com.talnefen.popuprate;

import android.graphics.PorterDuff;
import android.widget.Button;

/**
 * Looks and texts of the rating dialogs, and the mail account that CorrectionDialog sends with.
 */
public class PopUpDialogsParams {

    /**
     * These are the values of buttonsShape. initButton tests only for RECT.
     */
    public static final int RECT = 0;
    public static final int ROUNDED = 1;

    /**
     * The field is private and assigned only here, so initButton takes the rounded drawable.
     */
    private int buttonsShape = ROUNDED;
    /**
     * This is an ARGB int with alpha in the top byte. initButton hands it to the SRC_ATOP filter
     * of every button background.
     */
    private int buttonsColor = 0xFF008BA4;
    /**
     * This is an ARGB int applied as the text colour of every styled button.
     */
    private int buttonTextColor = 0xFFFFFFFF;

    // An empty account or password means CorrectionDialog does not send.
    private String gmail = "";
    private String pass = "";

    /**
     * The title and the two button labels of LikeNotDialog.
     */
    private String likeNotTitle = "Вам нравится это приложение?";
    private String likeNotYes = "Да, нравится";
    private String likeNotNo = "Нет";

    /**
     * The texts of the rate step, read through getRateTitle, getRateDescription and getRateButton.
     */
    private String rateTitle = "Оцените приложение";
    private String rateDescription = "Какую оценку вы нам поставите?";
    private String rateButton = "Оценить";

    /**
     * The title, description and button label of GiveFiveDialog.
     */
    private String giveFiveTitle = "Спасибо за оценку!";
    private String giveFiveDescription = "Может быть, добавите пятую звезду?";
    private String giveFiveButton = "Поставить пять";

    /**
     * The title, description and button label of SendReviewDialog.
     */
    private String sendReviewTitle = "Спасибо!";
    private String sendReviewDescription = "Пожалуйста, оставьте отзыв в Google Play.";
    private String sendReviewButton = "Оставить отзыв";

    /**
     * The title, description and send-button label of the corrections step.
     */
    private String correctionsTitle = "Что нам исправить?";
    private String correctionsDescription = "Напишите, что вам не понравилось, и мы постараемся это исправить.";
    private String correctionsSend = "Отправить";

    /**
     * The account and the password are always replaced together, so one cannot be changed without
     * the other.
     */
    public void setGmail(String gmail, String pass) {
        this.gmail = gmail;
        this.pass = pass;
    }

    /**
     * The colour is used on the next initButton call; buttons that are already styled keep their
     * old tint.
     */
    public void setButtonsColor(int buttonsColor) {
        this.buttonsColor = buttonsColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public String getGmail() {
        return gmail;
    }

    public String getPass() {
        return pass;
    }

    public String getLikeNotTitle() {
        return likeNotTitle;
    }

    public String getLikeNotYes() {
        return likeNotYes;
    }

    public String getLikeNotNo() {
        return likeNotNo;
    }

    public String getRateTitle() {
        return rateTitle;
    }

    public String getRateDescription() {
        return rateDescription;
    }

    public String getRateButton() {
        return rateButton;
    }

    public String getGiveFiveTitle() {
        return giveFiveTitle;
    }

    public String getGiveFiveDescription() {
        return giveFiveDescription;
    }

    public String getGiveFiveButton() {
        return giveFiveButton;
    }

    public String getSendReviewTitle() {
        return sendReviewTitle;
    }

    public String getSendReviewDescription() {
        return sendReviewDescription;
    }

    public String getSendReviewButton() {
        return sendReviewButton;
    }

    public String getCorrectionsTitle() {
        return correctionsTitle;
    }

    public String getCorrectionsDescription() {
        return correctionsDescription;
    }

    public String getCorrectionsSend() {
        return correctionsSend;
    }

    /**
     * Shapes, tints and labels a dialog's button. Only RECT gives the rect drawable; every other
     * shape value falls back to the rounded one.
     */
    void initButton(Button button, String text) {
        if(buttonsShape == RECT){
            button.setBackground(button.getResources().getDrawable(R.drawable.rect_button));
        }
        else{
            button.setBackground(button.getResources().getDrawable(R.drawable.rounded_button));
        }
        // SRC_ATOP tints only the drawable's opaque pixels, so the rect or rounded shape is kept.
        button.getBackground().setColorFilter(buttonsColor, PorterDuff.Mode.SRC_ATOP);
        button.setTextColor(buttonTextColor);
        button.setText(text);
    }
}
