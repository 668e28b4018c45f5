/*
 * Static factory helpers for the page editor, with no instance state apart from the logging Tag.
 * They turn web-side positions and sizes into native FrameLayout or LinearLayout parameters,
 * create the MakaView subclass that matches an element type string, and build default data models
 * for newly added image, text and button elements. Each default model gets the same animation
 * setup: an entrance "fadeInNormal" with delay 600 and speed 1000, an empty "on" and "out" phase
 * with zeros, and animation version 1. The create methods set neither type nor opacity;
 * setBaseDataModel fills those in separately.
 */
package com.garlanex.app.view.createproject.util;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.createproject.pdata.AnimationItemModel;
import com.garlanex.app.model.createproject.pdata.AnimationModel;
import com.garlanex.app.model.createproject.pdata.ButtonViewDataModel;
import com.garlanex.app.model.createproject.pdata.ImageViewDataModel;
import com.garlanex.app.model.createproject.pdata.TextViewDataModel;
import com.garlanex.app.view.createproject.makaview.MakaButtonView;
import com.garlanex.app.view.createproject.makaview.MakaFormView;
import com.garlanex.app.view.createproject.makaview.MakaGalleryImageView;
import com.garlanex.app.view.createproject.makaview.MakaImageView;
import com.garlanex.app.view.createproject.makaview.MakaShapeView;
import com.garlanex.app.view.createproject.makaview.MakaTextView;
import com.garlanex.app.view.createproject.makaview.MakaView;

public class MakaCreateView {
    

    public static String Tag = "MakaCreateView";

    


    public static ImageView createImageView(Context context) {
        return new ImageView(context);
    }


    public static TextView createTextView(Context context) {
        return new TextView(context);
    }

    /**
     * 由网页尺寸创建子元素的布局参数
     */
    public static FrameLayout.LayoutParams createRelativeLayoutParams(String t, String l, String w, String h) {
        Log.i(Tag, "t = " + t + "  l = " + l + " w=" + w + " h=" + h);
        // Each string is converted by MakaUtil.getWebToNativeSize and rounded by getRounded before
        // delegating. A size that rounds to 0 therefore becomes WRAP_CONTENT in the int overload.
        return createRelativeLayoutParams(getRounded(MakaUtil.getWebToNativeSize(t)), getRounded(MakaUtil.getWebToNativeSize(l)), getRounded(MakaUtil.getWebToNativeSize(w)), getRounded(MakaUtil.getWebToNativeSize(h)));
    }

    /**
     * 创建子元素的布局参数，宽高为 0 时使用 WRAP_CONTENT
     */
    public static FrameLayout.LayoutParams createRelativeLayoutParams(int t, int l, int w, int h) {
        Log.i(Tag, "t = " + t + "  l = " + l + " w=" + w + " h=" + h);

        // Only an exact 0 is mapped to WRAP_CONTENT. Negative values, such as MATCH_PARENT, pass
        // through unchanged.
        w = w == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : w;
        h = h == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : h;

        FrameLayout.LayoutParams itemLp = new FrameLayout.LayoutParams(w, h);
        // Top and left are stored as margins, so the child is placed by offset from the parent's
        // top-left corner.
        itemLp.topMargin = t;
        itemLp.leftMargin = l;
        return itemLp;
    }

    /**
     * Unlike the FrameLayout variant, this keeps a 0 width or height as a zero size, with no
     * WRAP_CONTENT substitution.
     */
    public static LinearLayout.LayoutParams createLinearLayoutLayoutParams(int t, int l, int w, int h){
        LinearLayout.LayoutParams itemLp=new LinearLayout.LayoutParams(w,h);
        itemLp.topMargin=t;
        itemLp.leftMargin=l;
        return itemLp;
    }


    /**
     * 创建一个view 包裹item的真实值
     */
    public static MakaView createDataView(String type, Context context) {

        MakaView view = null;

        System.out.println(Tag + " 初始化的   " + type);

        // Switching on a null String throws NullPointerException. An unknown type leaves view
        // null, and both "text" and "ptext" produce a MakaTextView.
        switch (type) {
            case "btn":
                view = new MakaButtonView(context);
                break;
            case "text":
                view = new MakaTextView(context);
                break;
            case "pic":
                view = new MakaImageView(context);
                break;
            case "slide":
                view = new MakaGalleryImageView(context);
                break;
            case "pshape":
                view = new MakaShapeView(context);
                break;
            case "ptext":
                view = new MakaTextView(context);
                break;
            case "eleform":
                view = new MakaFormView(context);
        }

        return view;
    }

    public static int getRounded(double d) {
        // Math.rint rounds halves to the even neighbour before the cast, so 2.5 gives 2 and 3.5
        // gives 4.
        return (int) Math.rint(d);
    }


    /**
     * 创建一个初始的内部类转换  ImageViewDataModel   -- > 映射到 ItemDataModel
     */

    public static ImageViewDataModel createImageViewItemDatamModel(ToCutModel newImageModel) {
        ImageViewDataModel ivm = new ImageViewDataModel();
        float[] location = newImageModel.getLocation();
        // The inner offsets are the negated location values, written as float strings. For
        // example, location (30, 40, 300, 200) gives inleft "-30.0", intop "-40.0", w "300.0" and
        // h "200.0".
        ivm.setInleft(-location[0] + "");
        ivm.setIntop(-location[1] + "");
        ivm.setW(location[2] + "");
        ivm.setH(location[3] + "");
        // The inner size comes from the model's own width and height, while the outer w and h come
        // from the location array.
        ivm.setInh(newImageModel.getHeight());
        ivm.setInw(newImageModel.getWidth());
        // The element is always placed at left 200, top 100, whatever the location holds.
        ivm.setLeft("200");
        ivm.setTop("100");
        ivm.setPic_type("designer");
        ivm.setEditable(true);
        // The pic id is derived from the image URL by MakaUtil.getPicId.
        ivm.setPicid(MakaUtil.getPicId(newImageModel.getUrl()));
        //分装动画
        AnimationItemModel in = new AnimationItemModel();
        in.setDelay("600");
        in.setSpeed("1000");
        in.setShow("fadeInNormal");

        AnimationItemModel on = new AnimationItemModel();
        on.setDelay("0");
        on.setShow("");
        on.setSpeed("0");

        AnimationItemModel out = new AnimationItemModel();
        out.setDelay("0");
        out.setShow("");
        out.setSpeed("0");

        // The three phases are wrapped in one AnimationModel, which is attached to the data model
        // together with animation version 1.
        AnimationModel animationModel = new AnimationModel();
        animationModel.setAnimation_in(in);
        animationModel.setAnimation_on(on);
        animationModel.setAnimation_out(out);

        ivm.setAnimationVersion(1);
        ivm.setAnimationModel(animationModel);
        return ivm;
    }


    /**
     * @return把一个初始化对象，当成一个新增元素来创建
     */

    public static TextViewDataModel createTextViewItemDataModel() {
        //TextView
        TextViewDataModel tvm = new TextViewDataModel();
        // Sizes are plain numeric strings, while the font size below carries a "px" suffix.
        tvm.setW("250");
        tvm.setH("56");
        tvm.setLeft("300");
        tvm.setTop("300");
        tvm.setVersion("21");
        tvm.setFtsize("40px");
        tvm.setFtcolor("#000000");
        tvm.setTextvalign("middle");
        tvm.setTextalign("center");
        // The default content is an HTML paragraph, not plain text.
        tvm.setCon("<p>请修改文字</p>");
        tvm.setLineheight("1.5");

        //动画参数
        AnimationItemModel in = new AnimationItemModel();
        in.setDelay("600");
        in.setSpeed("1000");
        in.setShow("fadeInNormal");

        AnimationItemModel on = new AnimationItemModel();
        on.setDelay("0");
        on.setShow("");
        on.setSpeed("0");

        AnimationItemModel out = new AnimationItemModel();
        out.setDelay("0");
        out.setShow("");
        out.setSpeed("0");

        AnimationModel animationModel = new AnimationModel();
        animationModel.setAnimation_in(in);
        animationModel.setAnimation_on(on);
        animationModel.setAnimation_out(out);

        tvm.setAnimationVersion(1);
        tvm.setAnimationModel(animationModel);
        
        return tvm;

    }


    /**
     * 创建一个新增的条目  --  初试化
     */
    public static ButtonViewDataModel createButtonViewItemDataModel() {
        // h and height are separate fields and receive different values, 80 and 60.
        ButtonViewDataModel bvm = new ButtonViewDataModel();
        bvm.setH("80");
        bvm.setW("300");
        bvm.setLeft("300");
        bvm.setHeight("60");
        bvm.setTop("300");
        bvm.setCon("按钮文字");
        bvm.setFtsize("32px");
        bvm.setFtcolor("#585858");
        bvm.setTextvalign("middle");
        bvm.setTextalign("center");
        bvm.setVersion("21");
        bvm.setLineheight("2");
        bvm.setBgcolor("rgba(255,255,255,1)");
        bvm.setBorderradius("30");
        bvm.setUrl("www.sample-site.example");


        //动画参数

        AnimationItemModel in = new AnimationItemModel();
        in.setDelay("600");
        in.setSpeed("1000");
        in.setShow("fadeInNormal");

        AnimationItemModel on = new AnimationItemModel();
        on.setDelay("0");
        on.setShow("");
        on.setSpeed("0");

        AnimationItemModel out = new AnimationItemModel();
        out.setDelay("0");
        out.setShow("");
        out.setSpeed("0");

        AnimationModel animationModel = new AnimationModel();
        animationModel.setAnimation_in(in);
        animationModel.setAnimation_on(on);
        animationModel.setAnimation_out(out);

        bvm.setAnimationVersion(1);
        bvm.setAnimationModel(animationModel);
        return bvm;
    }

    /**
     * 仅仅用来初始化一个元素，而不是创建
     */
    public static void setBaseDataModel(BaseItemDataModel dataModel, String type){
        // Only type and opacity are set here. Opacity "1" is written as a string, like every other
        // numeric field in these models.
        dataModel.setType(type);
        dataModel.setOpacity("1");
    }

}
