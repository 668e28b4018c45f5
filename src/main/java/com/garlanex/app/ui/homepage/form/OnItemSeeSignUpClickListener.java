package com.garlanex.app.ui.homepage.form;

import com.garlanex.app.model.homepage.form.SeeSignUpModel;

/**
 * Taps on a form of the sign-up list: open it, or delete it (offered only while it has no entry).
 */
public interface OnItemSeeSignUpClickListener {
    void onItemClick(SeeSignUpModel model);

    void deleteItem(SeeSignUpModel model);
}
