/*
 * Holds the element or page model being edited in the project editor and turns editor actions into
 * writes on that model. setDataModel fixes which model is current; it must be called before any
 * getter or setter that reads dataModel, itemDataModel or pageDataModel. The typed getters return
 * the current model when its class matches, so edits land on it. Gallery editing is a round trip:
 * buildGalleryRows splits each gallery item into editable image and text rows, and
 * applyGalleryRows writes them back in the same order. Most setters end in refreshPresenter, which
 * marks the project as changed through the editor presenter.
 */
package com.garlanex.app.presenter.createproject;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.garlanex.app.R;
import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.BasePageDataModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.model.createproject.pdata.BaseDataModel;
import com.garlanex.app.model.createproject.pdata.ButtonViewDataModel;
import com.garlanex.app.model.createproject.pdata.FormViewDataModel;
import com.garlanex.app.model.createproject.pdata.GalleryItemModel;
import com.garlanex.app.model.createproject.pdata.GalleryTextModel;
import com.garlanex.app.model.createproject.pdata.GalleryViewDataModel;
import com.garlanex.app.model.createproject.pdata.ImageViewDataModel;
import com.garlanex.app.model.createproject.pdata.ShapeViewDataModel;
import com.garlanex.app.model.createproject.pdata.TextViewDataModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MakaViewPresenter extends BaseListPresenter{
	public static final String TAG="PresenterMakaView";
	public static final String BASE_DATA_MODEL_CACHE_KEY="BaseDataModelCache";
	public static final String BASE_PAGE_DATA_MODEL_CACHE_KEY="BasePageDataModelCache";
	
	/**
	 * The constructor fills this by casting its context, so this presenter only works when created
	 * from an EditProjectActivity.
	 */
	private EditProjectActivity editActivity=null;
	/**
	 * Only setDataModel reassigns this, and it never resets it, so once a page model has been set
	 * the key stays on the page value.
	 */
	private String cacheKey=BASE_DATA_MODEL_CACHE_KEY;
	
	protected BaseDataModel dataModel=null;
	protected BaseItemDataModel itemDataModel=null;
	protected BasePageDataModel pageDataModel=null;

    /**
     * A context that is not an EditProjectActivity throws ClassCastException here.
     */
    public MakaViewPresenter(MakaCommonActivity context) {
        super(context);
        this.editActivity=(EditProjectActivity)context;
    }

    /**
     * Applies a cropped background image to the current page model and does nothing for item
     * models. Each crop location is stored with a minus sign in front: location[0] of 120.5
     * becomes the string "-120.5".
     */
    public void applyCutModel(ToCutModel model){
    	if(dataModel instanceof BasePageDataModel){
    		BasePageDataModel pageModel=(BasePageDataModel)dataModel;
    		
    		float[] location=model.getLocation();
    		
    		pageModel.setBgpic(model.getUrl());
    		pageModel.setBgpicleft("-"+location[0]);//负号  负号   负号
    		pageModel.setBgpictop("-"+location[1]);//负号   负号  负号
    		pageModel.setBgpicwidth(model.getWidth());
    		pageModel.setBgpicheight(model.getHeight());
    		
    		editActivity.getPresenterView().markMusicChanged();
    	}
    }
	
    public BaseDataModel getDataModel(){
		return dataModel;
	}
	
	public BaseItemDataModel getItemDataModel(){
		return itemDataModel;
	}
	
	public BasePageDataModel getPageDataModel(){
		// Casts without a check, so calling this while an item model is current throws
		// ClassCastException.
		return (BasePageDataModel)dataModel;
	}
	
	public ButtonViewDataModel getButtonDataModel() {
		return (dataModel instanceof ButtonViewDataModel)?(ButtonViewDataModel)dataModel:new ButtonViewDataModel();
	}
	
	public FormViewDataModel getFormDataModel(){
		return (dataModel instanceof FormViewDataModel)?(FormViewDataModel)dataModel:new FormViewDataModel();
	}
	
	public GalleryViewDataModel getGalleryDataModel(){
		return (dataModel instanceof GalleryViewDataModel)?(GalleryViewDataModel)dataModel:new GalleryViewDataModel();
	}
	
	public ImageViewDataModel getImageDataModel(){
		return (dataModel instanceof ImageViewDataModel)?(ImageViewDataModel)dataModel:new ImageViewDataModel();
	}
	
	public ShapeViewDataModel getShapeDataModel(){
		return (dataModel instanceof ShapeViewDataModel)?(ShapeViewDataModel)dataModel:new ShapeViewDataModel();
	}
	
	/**
	 * Returns the current model when it is a text model. Otherwise it returns a fresh
	 * ButtonViewDataModel that is not stored, so setters called on it leave dataModel unchanged.
	 */
	public TextViewDataModel getTextDataModel(){
		return (dataModel instanceof TextViewDataModel)?(TextViewDataModel)dataModel:new ButtonViewDataModel();
	}
	
	/**
	 * Any model that is not a BaseItemDataModel is cast to BasePageDataModel, so it must be a page
	 * model or the cast throws.
	 */
	public void setDataModel(BaseDataModel dataModel) {
		this.dataModel = dataModel;
		
		if(dataModel instanceof BaseItemDataModel){
			this.itemDataModel=(BaseItemDataModel)dataModel;
		}else{
			this.cacheKey=BASE_PAGE_DATA_MODEL_CACHE_KEY;
			this.pageDataModel=(BasePageDataModel)dataModel;
		}
	}

    /**
     *  创建表格型 模型数据
     */
    public List<List<BaseItemDataModel>> buildGalleryRows() {
        // Each gallery item becomes one row of three models in a fixed order: image, title text,
        // content text. For item 2 their uids are "2_1", "2_2" and "2_3". applyGalleryRows reads
        // the rows back by that position.
        List<List<BaseItemDataModel>> resultList=new ArrayList<List<BaseItemDataModel>>();

        List<GalleryItemModel> galleryList=getGalleryDataModel().getData();//表格中 从上到下 每一项

        // A gallery with no data list gives an empty result.
        for(int i=0;galleryList!=null && i<galleryList.size();i++){
            List<BaseItemDataModel> viewList=new ArrayList<BaseItemDataModel>();

            GalleryItemModel galleryInfo=galleryList.get(i);

            viewList.add(createImageItem(galleryInfo, getGalleryDataModel(), i + "_1"));
            viewList.add(createTextItem(galleryInfo.getTitleText(), i + "_2"));
            viewList.add(createTextItem(galleryInfo.getContentText(),i+"_3"));
            resultList.add(viewList);
        }

        return resultList;
    }

    //将编辑的表格数据 写会数据模型
    public void applyGalleryRows(List<List<BaseItemDataModel>> list){
        Log.i(TAG, "-----set Data");

        for(int i=0;i<list.size();i++){
            //将编辑的表格数据 写会数据模型

            List<BaseItemDataModel> viewList=list.get(i);

            // The rows are visited in index order, so an index past the end is exactly one past
            // it, and getGalleryItemAt appends a single new item to fill it.
            GalleryItemModel galleryInfo=getGalleryItemAt(i);

            // Positions 0, 1 and 2 must hold an image, title and content model, matching the order
            // that buildGalleryRows produced.
            copyImageToGallery(galleryInfo,(ImageViewDataModel) viewList.get(0));
            copyTextToGallery((TextViewDataModel) viewList.get(1),galleryInfo.getTitleText());
            copyTextToGallery((TextViewDataModel)viewList.get(2),galleryInfo.getContentText());
        }

        //取得 表格布局数据模型
        GalleryViewDataModel dataModel = getGalleryDataModel();

        //取得 表格布局中 项数据列表
        List<GalleryItemModel> dataList=dataModel.getData();

        //移除 表格中 多余的项
        for(int i=list.size();dataList!=null && i<dataList.size();i++){
            // Removes the first surplus item each pass, and the i-- keeps i on that index. With 5
            // stored items and 3 rows, index 3 is removed twice and 3 items remain.
            dataList.remove(i--);
        }
    }

    //根据下标 取得 表格项数据模型
    private GalleryItemModel getGalleryItemAt(int index){
        //取得 表格数据布局模型
        GalleryViewDataModel dataModel = getGalleryDataModel();

        //取得 表格布局中 项数据列表
        List<GalleryItemModel> dataList=dataModel.getData();

        //取得 某项 数据模型
        if(dataList==null){
            return null;
        }
        else if(index<dataList.size()){
            return dataList.get(index);
        }else{
            // A new item gets the type "pic" and empty title and content text models, so the copy
            // methods have objects to write into.
            GalleryItemModel galleryInfo=new GalleryItemModel();

            {//添加 数据模型基本信息
                galleryInfo.setType("pic");

                galleryInfo.setTitleText(new GalleryTextModel());
                galleryInfo.setContentText(new GalleryTextModel());
            }

            dataList.add(galleryInfo);
            return galleryInfo;
        }
    }

    /**
     * With a null text model the result is an empty TextViewDataModel with no uid and no copied
     * fields.
     */
    public BaseItemDataModel createTextItem(GalleryTextModel galleryTextInfo,String uid) {
        BaseItemDataModel textModel = new TextViewDataModel();

        TextViewDataModel dataModel = null;
        if (galleryTextInfo != null) {
            dataModel = (TextViewDataModel) textModel;

            // Every gallery text row gets the height "-2" and centred alignment, whatever the
            // stored text model says.
            dataModel.setH("-2");

            //添加 表格项 宽高 位置 信息
            dataModel.setCon(galleryTextInfo.getCon());//  文内容
            dataModel.setW(galleryTextInfo.getWidth());//  宽度
            dataModel.setFtcolor(MakaUtil.dealFontColor(galleryTextInfo.getFontcolor()));//文字颜色
            dataModel.setFtsize(galleryTextInfo.getFontsize());//字号大小
            dataModel.setTop(galleryTextInfo.getTop());//设置上坐标
            dataModel.setLeft(galleryTextInfo.getLeft());//设置左坐标
            dataModel.setLineheight(galleryTextInfo.getLineheight());//行高
            dataModel.setTextvalign("middle");
            dataModel.setTextalign("center");

            dataModel.setOpacity(galleryTextInfo.getOpacity());
            dataModel.setUid(uid);//唯一id 比如1_2
        }

        return textModel;
    }

    //根据编辑的 数据 修改布局
    private void copyTextToGallery(TextViewDataModel dataModel,GalleryTextModel dataToChange){
        if(dataModel!=null && dataToChange!=null){
            dataToChange.setWidth(dataModel.getW());
            dataToChange.setTop(dataModel.getTop());
            dataToChange.setLeft(dataModel.getLeft());
            dataToChange.setLineheight(dataModel.getLineheight());
            dataToChange.setOpacity(dataModel.getOpacity());
            dataToChange.setCon(dataModel.getCon());
            dataToChange.setFontcolor(dataModel.getFtcolor());
            dataToChange.setFontsize(dataModel.getFtsize());
        }
    }

	private BaseItemDataModel createImageItem(GalleryItemModel galleryInfo,GalleryViewDataModel galleryViewInfo,String uid) {
		BaseItemDataModel imageModel=new ImageViewDataModel();
		ImageViewDataModel dataModel=(ImageViewDataModel)imageModel;
		
		dataModel.setPicid(galleryInfo.getPicid());
		// Image size comes from the gallery-wide picture width and height, not from the single
		// item, so every image row has the same frame size.
		dataModel.setH(galleryViewInfo.getPicHeight());
		dataModel.setW(galleryViewInfo.getPicWidth());
		
		dataModel.setIntop(galleryInfo.getIntop());//location
		dataModel.setInleft(galleryInfo.getInleft());
		dataModel.setType(galleryInfo.getType());
		
		dataModel.setInh(galleryInfo.getInh());//图片显示高度
		dataModel.setInw(galleryInfo.getInw());
		
		dataModel.setOpacity("1");//设置不透明度
		dataModel.setUid(uid);//唯一id 比如1_2
        // The image row sits at 0,0 in its row, and its opacity is set to "1".
        dataModel.setLeft("0");
        dataModel.setTop("0");

		return dataModel;
	}
	
	private void copyImageToGallery(GalleryItemModel dataModel,ImageViewDataModel dataToChange) {
		if(dataToChange!=null){
			dataModel.setPicid(dataToChange.getPicid());
			
			// A null inner offset is stored as an empty string.
			dataModel.setIntop(dataToChange.getIntop()==null?"":dataToChange.getIntop());
			dataModel.setInleft(dataToChange.getInleft()==null?"":dataToChange.getInleft());
			
			dataModel.setInh(dataToChange.getInh());
			dataModel.setInw(dataToChange.getInw());
		}
	}
	
	public String getTextContent(){
		return getTextDataModel().getCon();
	}
	
	public int getTextColor() {
		TextViewDataModel dataModel=getTextDataModel();
		
		// An empty font colour yields Color.BLACK. Otherwise the colour is combined with the
		// model's opacity.
		return dataModel.getFtcolor().length()==0?Color.BLACK:MakaUtil.getColor(dataModel.getFtcolor(),dataModel.getOpacity());
	}
	

	public int getTextSize(){
		// A null font size gives 0. Any other value goes to parsePixelSize, so an empty or
		// unparsable size gives 40.
		return getTextDataModel().getFtsize()!=null? parsePixelSize(getTextDataModel().getFtsize().trim()) : 0;
	}

    /*
    * 根据 表格缩放比例 放大或者缩小 图片大小
    * */
    public void scaleImageOffset(float scale,float scaleHeight){
        ImageViewDataModel imageDataModel=getImageDataModel();

        if(imageDataModel!=null){
            // Horizontal values scale by scale and vertical values by scaleHeight. An inleft of
            // "10" with scale 1.5 becomes "15.0".
            float inLeft=MakaUtil.getFloat(imageDataModel.getInleft())*scale;//图片 左边框 大小
            float inTop=MakaUtil.getFloat(imageDataModel.getIntop())*scaleHeight;//图片 上边框 大小


            KeyboardUtil.log(imageDataModel.getInh()+"   "+imageDataModel.getInw());
            float height=MakaUtil.getFloat(imageDataModel.getInh());
            // A height or width of 0 is left unchanged.
            if(height!=0){
                setImageHeight("" + (height * scaleHeight));
            }

            float width=MakaUtil.getFloat(imageDataModel.getInw());
            if(width!=0){
                setImageWidth("" + (width * scale));
            }

            // setImageHeight and setImageWidth each fetch the model again, so the model is fetched
            // once more here before the scaled offsets are written.
            imageDataModel = getImageDataModel();
            imageDataModel.setInleft(inLeft + "");
            imageDataModel.setIntop(inTop + "");

            refreshPresenter("","");
        }
    }


	/**
	 * Returns true only when a page model with a content list exists and the add succeeds. The
	 * change mark happens only in that case.
	 */
	public boolean addItem(BaseItemDataModel itemDataModel){
		 if(pageDataModel!=null){
			 List<BaseItemDataModel> itemList=pageDataModel.getContent();
			 
			 if(itemList!=null) if(itemList.add(itemDataModel)){
					refreshPresenter("","");
					return true;
			 }
		 }
		
		return false;//failed
	}

    public int getTextGravity(){
        return MakaUtil.getGravity(getTextDataModel().getTextalign());
    }

    public int getTextVerticalGravity(){
        return MakaUtil.getGravity(getTextDataModel().getTextvalign());
    }
    public float getLineHeight(){
    	// A null or empty line height gives 1.
    	return getTextDataModel().getLineheight()!=null && getTextDataModel().getLineheight().length()!=0?MakaUtil.getFloat(getTextDataModel().getLineheight()):1;
    }
    
	public int getFormColor() {
		return MakaUtil.getColor(getFormDataModel().getFormcolor(), dataModel.getOpacity());
	}
	
	public float getParagraphBeforeSpacing() {
		return (float) MakaUtil.getWebToNativeSize(getTextDataModel().getPrepara());
	}

	public float getParagraphAfterSpacing() {
		return (float) MakaUtil.getWebToNativeSize(getTextDataModel().getAfterpara());
	}

	public boolean isTextBold(){
		return getTextDataModel().isFontbold();
	}
	
	public void setTextContent(String value,String key){
		// Without a key, the value is first converted by MakaUtil.setDataModelTextToHtml. With a
		// key, the value is stored as given.
		if(key==null||key.length()==0){
			value=MakaUtil.setDataModelTextToHtml(value);
		}
		getTextDataModel().setCon(value);
		JSONObject jsonObject = getTextDataModel().getOriginData();
		if(jsonObject != null) jsonObject.remove("measureTextRatio");//设置新的文本之后测量文本比例就无效了，所以，删除
		refreshPresenter("con",value);
	}
	
	public void setTextSize(int value){
		getTextDataModel().setFtsize(String.valueOf(value));
		
		refreshPresenter("ftsize",getTextDataModel().getFtsize());
	}

	public void setTextColor(int value) {
		String textColor= MakaUtil.getColorARGBString(value);
		getTextDataModel().setFtcolor(textColor);
		
		refreshPresenter("ftcolor",textColor);
	}

	public void setSuccessMessage(String sucmsg){
		getFormDataModel().setSucmsg(sucmsg);
		refreshPresenter("sucmsg",sucmsg);

	}
	
	public void setTextAlign(int textAlign) {
		String textAligh=MakaUtil.getGravity(textAlign);
		
		getTextDataModel().setTextalign(textAligh);

		refreshPresenter("textalign",textAligh );
	}

    public void setUrl(String url) {
        getButtonDataModel().setUrl(url);

        refreshPresenter("url",url);
    }

	public void setFormColor(int textColor) {
		String formColor= MakaUtil.getColorARGBString(textColor);
		getFormDataModel().setFormcolor(formColor);
		
		refreshPresenter("formcolor",formColor);
	}

	public void setBackgroundColor(int backgroundColor){
		String bgColor= MakaUtil.getColorARGBString(backgroundColor);
		dataModel.setBgcolor(bgColor);
		
		refreshPresenter("bgcolor",bgColor);
	}
	
	public void clearBackgroundImage(){
		if(pageDataModel!=null) { 
			pageDataModel.setBgpic(""); 
			
			refreshPresenter("bgpic","");
			
		} else {
			// The toast is posted to a Handler on the main looper, so it runs on the UI thread
			// even when this method is called from another thread.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					
					ToastUtil.showToast(R.string.maka_move_background_image_fail);
				};
			};
			
			handler.sendMessage(new android.os.Message());
		}
	}
	
	public void clearBackgroundColor() {
		dataModel.setBgcolor(""); refreshPresenter("bgcolor","");
	}
	
	public boolean removeItem(BaseDataModel itemDataModel) {
		 if(pageDataModel!=null) 
			 if(pageDataModel.getContent()!=null) 
				if(pageDataModel.getContent().remove(itemDataModel)){
					refreshPresenter("","");
					
					return true; 
				}
		
		return false;//failed
	}

	
	public void setBorderColor(int borderColor) {
		String borderColor2=MakaUtil.getColorARGBString(borderColor);
		
		itemDataModel.setBorder_color(borderColor2);
		
		refreshPresenter("border_color",borderColor2);
	}

	public void setOpacity(float opacity) {
		// Stores the inverse of the argument: 0.25 is stored as "0.75".
		String opacity2=(1f-opacity)+"";
		
		getDataModel().setOpacity(opacity2);
		
		refreshPresenter("opacity",opacity2);
	}

	/**
	 * Positions are stored as double strings, so 12 becomes "12.0". Nothing happens when no item
	 * model is current.
	 */
	public void moveItem(double translationX, double translationY) {
		if(itemDataModel!=null){
			itemDataModel.setLeft(translationX+"");
			itemDataModel.setTop(translationY+"");
			
			refreshPresenter("","");
		}
	}
	
	public void resizeItem(double width,double height){
		if(itemDataModel!=null){
			// Width and height are stored divided by MakaUtil.SIZE. This method does not call
			// refreshPresenter, so no change mark follows.
			itemDataModel.setW((width/ MakaUtil.SIZE)+"");
			itemDataModel.setH((height/ MakaUtil.SIZE)+"");
		}
	}

	public void setPicId(String picid) {
		// The picture id is passed through MakaUtil.getPicId only when the default server is in
		// use.
		if(ApiUrls.isDefaultServer()){
			picid=MakaUtil.getPicId(picid);
		}
		
		getImageDataModel().setPicid(picid);

		refreshPresenter("picid",getImageDataModel().getPicid());
	}

	public void setImageWidth(String inw) {
		getImageDataModel().setInw(inw);
		
		refreshPresenter("inw",getImageDataModel().getInw());
	}
	public void setImageHeight(String inh) {
		getImageDataModel().setInh(inh);
		
		refreshPresenter("inh",getImageDataModel().getInh());
	}

    public void setDefaultWidthHeight(String widthHeight){
        getImageDataModel().setW_h_default(widthHeight);
    }
	
	public void setImageLeft(float inleft) {
		// The offset is stored negated: 30 becomes "-30.0". setImageTop does the same.
		getImageDataModel().setInleft((-inleft)+"");
		
		refreshPresenter("inleft",getImageDataModel().getInleft());
	}
	
	public void setImageTop(float intop) {
		getImageDataModel().setIntop((-intop)+"");
		
		refreshPresenter("intop",getImageDataModel().getIntop());
	}

	private int parsePixelSize(String value) {
		// Removes everything from the first "px" onward and parses an integer, so "24px" gives 24.
		// Null, empty or unparsable input such as "12.5px" gives the default of 40.
		int result=40;
		
		if(value!=null && value.length()!=0){
			int index=value.indexOf("px");//去除px
			
			String val=index!=-1?value.substring(0, index):value;
			
			try {
				result=Integer.parseInt(val);
			} catch (NumberFormatException e) {
				result=40;
				
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * The key and value arguments are not read. Whether the project is marked as changed depends
	 * only on whether the editor presenter reports its first edit.
	 */
	public void refreshPresenter(String key,String value) {
		ProjectEditPresenter presenter = editActivity.getPresenterView();
		
		if(presenter.isFirstEdit()){} //如果是第一次编辑，不做处理
		
		else presenter.markMusicChanged();
	}
}
