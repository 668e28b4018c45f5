/*
 * Shows a form element as a vertical stack of single-line field boxes plus a submit button, built
 * from the presenter's form data model, and writes the current field and button text back into
 * that model. setData builds the children from the model's qlist, placing each field by its qlist
 * index and skipping entries whose id parses to 0, then adds the button; the first call also
 * creates the FormsModel and gives it a form id. getData copies each field's text and uid into its
 * bound qlist entry, stores the button label and form color, and appends the FormsModel to the
 * activity presenter's forms. Child views are reused when setData runs again.
 */
package com.garlanex.app.view.createproject.makaview;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.pdata.BaseDataModel;
import com.garlanex.app.model.createproject.pdata.FormModel;
import com.garlanex.app.model.createproject.pdata.FormViewDataModel;
import com.garlanex.app.model.createproject.pdata.FormsModel;
import com.garlanex.app.model.createproject.pdata.TextViewDataModel;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.view.createproject.util.MakaUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 表单控件
 */
public class MakaFormView extends MakaGroupView{

    /**
     * Created once, on the first setData, and keeps the form id for later calls; its field list is
     * only set in getData.
     */
    private FormsModel mFormsModel;
    /**
     * Field views in qlist order, with one view for each entry whose id is not 0; getMakaTextView
     * maps a qlist index to a position here.
     */
    private List<MakaTextView> mMakaTextViews = new ArrayList<MakaTextView>();
    /**
     * Created lazily by initButton, so getData and setFormBorderColor need setData to have run
     * first.
     */
    private MakaButtonView mMakaButtonView = null;
    /**
     * Reloaded from the presenter on each setData, changed by setFormBorderColor, and saved as an
     * ARGB string in getData.
     */
    private int mFormColor = Color.WHITE;

    public MakaFormView(Context context) {
        super(context);
    }

    public MakaFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The form color is read before the children are built, but the children's borders take their
     * color from the model's formcolor string in getBaseItemModel.
     */
    @Override
    public void setData(BaseDataModel e) {
        super.setData(e);
        mFormColor = mPresenterMakaView.getFormColor();
        initChildView(mPresenterMakaView.getFormDataModel().getQlist());
        // Later setData calls keep the existing FormsModel and its id.
        if(null == mFormsModel){
            mFormsModel = new FormsModel();
            String pid = mPresenterMakaView.getFormDataModel().getFormid();
            if(null == pid || pid.length() == 0){
                // 时间戳后接一个随机数作为表单id
                pid = new Date().getTime() + "" + KeyboardUtil.randomInt(1000);
                // The generated id is written into the form data model too, so the model and
                // mFormsModel carry the same id.
                mPresenterMakaView.getFormDataModel().setFormid(pid);
            }
            mFormsModel.setFormid(pid);
        }
    }

    @Override
    public String getData() {
        // Each field view writes back to the qlist entry it was bound to in initFormChild.
        List<FormModel> list = mPresenterMakaView.getFormDataModel().getQlist();
        // Each view holds the qlist entry bound to it in initFormChild, so the text goes back to
        // the entry at the same index.
        for(int i = 0; i < mMakaTextViews.size(); i++){
            getFormModel(mMakaTextViews.get(i).mFormModel,(TextViewDataModel)mMakaTextViews.get(i).getBaseItemModel());
        }
        TextViewDataModel model = (TextViewDataModel)mMakaButtonView.getBaseItemModel();
        FormViewDataModel viewDataModel = mPresenterMakaView.getFormDataModel();
        viewDataModel.setBtn_name(model.getCon());
        viewDataModel.setFormcolor(MakaUtil.getColorARGBString(mFormColor));
        mFormsModel.setFields(list);
        // The FormsModel is appended to the activity presenter's forms list on each getData call.
        mActivity.getPresenterView().getForms().add(mFormsModel);
        return super.getData();
    }

    public FormsModel getFormsModel(){
        return mFormsModel;
    }

    /**
     * A field's position comes from its qlist index, not from its rank among the shown fields.
     * With three entries, the third (i = 2) sits at top 200 with uid "3", and the button is built
     * with i = 3.
     */
    private void initChildView(List<FormModel> list){
        for(int i = 0; i < list.size(); i++){
            String title = list.get(i).getName();
            int id = MakaUtil.getInteger(list.get(i).getId());
            if(id == 0)continue;
            initOneForm(i,title);
        }
        initButton(list.size());
    }

    /**
     * Click listeners set on the form are ignored; the children report selection through
     * setOnSelectClickLister(this).
     */
    @Override
    public void setOnClickListener(OnClickListener l) {

    }

    /**
     * An empty button name falls back to "提交". The button takes the form color as its background,
     * uses white centred text, and sits 20 units below the next field slot: with 3 qlist entries
     * its top is 20 + 300 = "320".
     */
    private void initButton(int i){
        String title = mPresenterMakaView.getFormDataModel().getBtn_name();
        if(title.length() == 0)
            title = "提交";
        TextViewDataModel model = getBaseItemModel(i,title,mPresenterMakaView.getFormDataModel().getFormcolor());
        model.setFtcolor("#FFFFFFFF");
        model.setTextalign("center");
        model.setTextvalign("middle");
        model.setTop(20 + 100 * i +"");
        initButton(model);
    }

    /**
     * The button is reused across setData calls and only added to the layout while it has no
     * parent, so a repeat setData does not attach it twice.
     */
    private void initButton(BaseItemDataModel baseItemModel){
        if(mMakaButtonView == null)
            mMakaButtonView = new MakaButtonView(getContext());
        mMakaButtonView.mFormViewDataModel = mPresenterMakaView.getFormDataModel();
        setFormSize(mMakaButtonView);
        mMakaButtonView.setData(baseItemModel);
        mMakaButtonView.setOnSelectClickLister(this);
        if(mMakaButtonView.getParent() == null)
            addView(mMakaButtonView);
        setTextViewLine(mMakaButtonView);
        setTextCenter(mMakaButtonView);
    }

    private void initOneForm(int id,String title){
        TextViewDataModel model = getBaseItemModel(id,title,"#FFFFFFFF");
        model.setPrepara("10");
        initFormChild(id,model);
    }

    /**
     * The view is bound to the qlist entry at the same index, and getData writes the view's text
     * and uid back to that entry.
     */
    private void initFormChild(int id,BaseItemDataModel model){
        MakaTextView view = getMakaTextView(id);
        view.mFormModel = mPresenterMakaView.getFormDataModel().getQlist().get(id);
        view.setOnSelectClickLister(this);
        setFormSize(view);
        view.setData(model);
        setTextViewLine(view);
        setTextCenter(view);
    }



    /**
     * The button text is centred both ways; field text is centred only vertically.
     */
    private void setTextCenter(MakaTextView view){
        TextView textView = view.getTextView();
        if(null != textView){
            if(view instanceof MakaButtonView){
                textView.setGravity(Gravity.CENTER);
            }else{
                textView.setGravity(Gravity.CENTER_VERTICAL);
            }
        }
    }

    private void setTextViewLine(MakaTextView view){
        TextView mTextView = view.getTextView();
        if(null != mTextView) {
            mTextView.setSingleLine();
            mTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private void setFormSize(MakaTextView view){
        view.setViewHeight(80);
    }

    /**
     * Rows are laid out on a 100-unit pitch with a height of 80, which leaves a 20-unit gap. Index
     * 0 gives top "0" and uid "1", and index 2 gives top "200" and uid "3". Width and border color
     * come from the form data model.
     */
    private TextViewDataModel getBaseItemModel(int id,String title,String titleColor){
        TextViewDataModel textViewDataModel = new TextViewDataModel();
        textViewDataModel.setH("80");
        textViewDataModel.setW(mPresenterMakaView.getFormDataModel().getW());
        textViewDataModel.setBgcolor(titleColor);
        textViewDataModel.setBorder_color(mPresenterMakaView.getFormDataModel().getFormcolor());
        textViewDataModel.setBorder_width("2");
        textViewDataModel.setBorder_style("solid");
        textViewDataModel.setBorderradius("6");
        textViewDataModel.setTop(100 * id + "");
        textViewDataModel.setFtsize("30");
        textViewDataModel.setTextvalign("middle");
        textViewDataModel.setFtcolor("#B39B9B9B");
        textViewDataModel.setLeft("0");
        textViewDataModel.setCon(title);
        textViewDataModel.setUid(id + 1 + "");
        textViewDataModel.setOpacity(1 + "");
        return textViewDataModel;
    }

    /**
     * Html.fromHtml strips any markup from the stored text before it becomes the field name.
     */
    private void getFormModel(FormModel formModel ,TextViewDataModel textViewDataModel){
        formModel.setId(textViewDataModel.getUid());
        formModel.setName(Html.fromHtml(textViewDataModel.getCon()).toString());
    }

    /**
     * Returns the existing view when one exists for that field, counting only entries that get a
     * field view. Otherwise a new view is appended to the end of the list and to the layout.
     */
    private MakaTextView getMakaTextView(int id){
        MakaTextView view = null;
        int index = 0;
        List<FormModel> list = mPresenterMakaView.getFormDataModel().getQlist();
        // The views skip entries whose id is 0, so the count of nonzero ids before this index
        // gives the view's position. For ids [3, 0, 5] and id = 2, index is 1, which is the second
        // view.
        for(int j = 0; j < id; j++){
            if(MakaUtil.getInteger(list.get(j).getId()) != 0) index++;
        }
        if(index < mMakaTextViews.size())
            view = mMakaTextViews.get(index);
        else {
            view = new MakaTextView(getContext());
            addView(view);
            mMakaTextViews.add(view);
        }
        return view;
    }

    /**
     * Border height changes from the base view are ignored here.
     */
    @Override
    protected void setBorderHeightSize(int borderSize) {
    }

    @Override
    public int getType() {
        return 17;
    }

    @Override
    public String getTypeName() {
        return getResources().getText(R.string.maka_form).toString();
    }

    @Override
    public String getPushBackValues() {
        return mPresenterMakaView.getFormDataModel().getSucmsg();
    }

    @Override
    public void setPushBackValues(String values) {
        super.setPushBackValues(values);
    }

    /**
     * Reports the native height of one 80-unit row, not the height of the whole form.
     */
    @Override
    public int getViewHeight() {
        return (int) MakaUtil.getWebToNativeSize("80");
    }

    /**
     * The color is stored in the presenter first and then applied to the children.
     */
    @Override
    public void setBorderColor(int borderColor) {
        mPresenterMakaView.setFormColor(borderColor);
        setFormBorderColor(borderColor);
    }

    /**
     * Applies 1 minus MakaUtil.getAlpha of the opacity; a null or empty opacity leaves the alpha
     * unchanged.
     */
    @Override
    protected void setAlphas(BaseDataModel e) {
        String alpha = e.getOpacity();
        if(null != alpha && alpha.length() != 0)
            setAlpha(1 - MakaUtil.getAlpha(e.getOpacity()));
    }

    @Override
    public int getBorderColor() {
        return mFormColor;
    }

    /**
     * Field views only get the border color, while the button gets it as both background and
     * border; mMakaButtonView must already exist.
     */
    public void setFormBorderColor(int formColor){
        mFormColor = formColor;
        for(MakaTextView view : mMakaTextViews){
            view.setBorderColor(formColor);
        }
        mMakaButtonView.setViewBackgroundColor(formColor);
        mMakaButtonView.setBorderColor(formColor);
    }
}
