/*
 * A dialog that lists the fonts a design needs and lets the user get them before continuing. The
 * font list comes in through newInstance and is also parcelled into the arguments so it can be
 * restored after recreation; the adapter and remainingFonts are rebuilt from it whenever the view
 * is created. Tapping a paid font opens a purchase screen whose result replaces that font in the
 * list. Tapping a free or already-owned font starts a typeface load, removes the font from
 * remainingFonts and keeps the task, which is cancelled when the dialog closes. The confirm and
 * use-default buttons report a result code to the result listener and then dismiss.
 */
package com.garlanex.app.postereditor.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garlanex.app.R;
import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.postereditor.core.Cancellable;
import com.garlanex.app.postereditor.resource.TypefaceManager;
import com.garlanex.app.postereditor.resource.callback.LoadCallback;
import com.garlanex.app.postereditor.ui.adapter.TypefaceAdapter;
import com.garlanex.app.store.base.fragment.BaseDialogFragment;
import com.garlanex.app.store.data.PayOrderMission;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.store.model.OrderModel;
import com.garlanex.app.store.pay.UserPurpose;
import com.garlanex.app.store.ui.activity.BuyFontActivity;
import com.garlanex.app.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体下载弹窗
 */

public class TypefaceDownloadFragment extends BaseDialogFragment implements View.OnClickListener{
    private static final String TAG = "TypefaceDownloadFragment";

    /**
     * Passed to resultListener.onClick as its second argument when the matching button is tapped.
     */
    public static final int RESULT_CONFIRM = -1;
    public static final int RESULT_USE_DEFAULT = -2;
    private View confirmButton;

    public interface FontPurchaseListener {
        void onFontPurchased(Font font);
    }

    private View rootView;

    private RecyclerView recyclerView;
    private TypefaceAdapter adapter;
    private DialogInterface.OnClickListener resultListener;
    private List<Font> fontList;
    /**
     * Every typeface load started from this dialog, cancelled together in onDismiss.
     */
    private List<Cancellable> downloadTasks;
    /**
     * Fonts not yet tapped for download; kept as a copy so removals leave fontList intact.
     */
    private List<Font> remainingFonts;
    private FontPurchaseListener purchaseListener;

    /**
     * Success and failure both only redraw the list so each row shows the font's current state;
     * the adapter is null if the view was never created.
     */
    private LoadCallback<Typeface> typefaceCallback = new LoadCallback<Typeface>() {
        @Override
        public void onSuccess(Typeface data) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String message, int errorId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
    };

    public static TypefaceDownloadFragment newInstance(List<Font> fontList) {
        TypefaceDownloadFragment fragment = new TypefaceDownloadFragment();
        // Kept in the field for immediate use and as a parcelled copy in the arguments; a null
        // list sets no arguments at all.
        fragment.fontList = fontList;
        if (fontList != null) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("fontList", new ArrayList<Font>(fontList));
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadTasks = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            // After recreation the field is empty, so the list is restored from the parcelled
            // copy.
            List<Font> fontList = args.getParcelableArrayList("fontList");

            if (fontList != null) {
                this.fontList = fontList;
            }

            // If there are arguments but no list from either source, the dialog closes at once.
            if (this.fontList == null) {
                dismiss();
            } else {
                remainingFonts = new ArrayList<>(this.fontList);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requested before the content is inflated so the dialog shows no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_typeface_download, container, false);
        initViews();
        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);

        // With cancel turned off and the back key consumed below, the dialog only closes through
        // its buttons or a dismiss call from code.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });

        return dialog;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_typeface_list);

        rootView.findViewById(R.id.tv_typeface_use_default).setOnClickListener(this);

        confirmButton = rootView.findViewById(R.id.tv_typeface_confirm);
        confirmButton.setOnClickListener(this);

        getDialog().setCanceledOnTouchOutside(false);

        initAdapter();
    }

    private void initAdapter() {
        if (fontList == null) {
            fontList = new ArrayList<>();
        }

        // Reset to the full font list each time the view is built.
        remainingFonts = new ArrayList<>(fontList);

        adapter = new TypefaceAdapter(getContext(), R.layout.item_typeface_download, fontList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnFontClickListener(new TypefaceAdapter.OnFontClickListener() {
            @Override
            public void onFontClick(Font font, int position) {

                //付费字体
                if (font.getOwn() == 0 && (font.getEnterprisePrice() > 0 || font.getPersonPrice() > 0)) {
                    Intent detailIntent = new Intent(getActivity(), BuyFontActivity.class);
                    detailIntent.putExtra("fontModel", font);
                    // Request code 4000 is matched again in onActivityResult.
                    startActivityForResult(detailIntent, 4000);

                    return;
                }

                //免费字体
                if (font.getOwn() == 0) {
                    font.setOwn(1);

                    PayOrderMission payOrderMission = new PayOrderMission(font.getFontIdNo(), UserPurpose.PERSON);
                    payOrderMission.load(new DataLoader.LoadCallback<OrderModel>() {
                        @Override
                        public void onLoadSuccess(OrderModel data) {

                        }

                        @Override
                        public void onLoadError(int errorCode, String errorMsg) {

                        }
                    });
                }

                // Reached for free and already-owned fonts; the task is kept so onDismiss can
                // cancel it.
                Cancellable downloadTask = TypefaceManager.getInstance().loadTypeface(font, typefaceCallback);
                downloadTasks.add(downloadTask);

                // Once any font has been taken for download, confirm becomes usable.
                confirmButton.setEnabled(true);

                // List.remove matches by equals and removes one entry, so tapping the same font
                // again finds nothing more to remove.
                remainingFonts.remove(font);
            }



        });

        adapter.setOnLibraryChangedListener(new TypefaceAdapter.OnLibraryChangedListener() {
            @Override
            public void onLibraryChanged() {
                // A change to the font library also makes confirm usable.
                if (!confirmButton.isEnabled()) {
                    confirmButton.setEnabled(true);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Either button reports its result code when a listener is set, and the dialog is
        // dismissed after any click.
        switch (v.getId()) {
            case R.id.tv_typeface_confirm:
                if (resultListener != null) {
                    resultListener.onClick(getDialog(), RESULT_CONFIRM);
                }

                break;
            case R.id.tv_typeface_use_default:
                if (resultListener != null) {
                    resultListener.onClick(getDialog(), RESULT_USE_DEFAULT);
                }

                break;
        }

        dismiss();
    }

    public List<Font> getRemainingFonts() {
        return remainingFonts;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Logger.log(TAG, "dismiss");

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Any load still running is cancelled when the dialog goes away, whichever button closed
        // it.
        for (Cancellable task :
                downloadTasks) {
            task.cancel();
        }
        Logger.log(TAG, "on dismiss");

    }

    public void setResultListener(DialogInterface.OnClickListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4000) {
            if (resultCode == Activity.RESULT_OK) {
                // The purchase screen returns the updated font under the same "fontModel" key; the
                // purchase listener is told first, then the equal entry in fontList is replaced so
                // its row shows the new ownership.
                if (fontList != null){
                    Font returnFont = data.getParcelableExtra("fontModel");

                    if (purchaseListener != null) {
                        purchaseListener.onFontPurchased(returnFont);
                    }

                    int index = fontList.indexOf(returnFont);
                    fontList.set(index, returnFont);
                }

                // The list is redrawn after every successful purchase result.
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * 设置字体购买监听
     */
    public void setPurchaseListener(FontPurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }
}
