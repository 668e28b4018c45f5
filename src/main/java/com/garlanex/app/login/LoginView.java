/*
 * Callbacks the presenter uses to switch login modes, react to the keyboard and report login
 * results.
 */
package com.garlanex.app.login;

public interface LoginView {
    void showWeChatLogin(String buttonText);

    void showAccountLogin(String buttonText);

    void onLoginSuccess();

    void onLoginFailure();

    void onLoginCancel();

    void adjustForKeyboard(int keypadHeight);

    void showLogo();
}
