/*
 * Static helpers that copy chosen properties from a MakaOperateView into new model objects. The
 * helpers cover gravity and text style; background, border and type; text, link and form values; a
 * bare size; or image file names. Each call returns a fresh model with only its chosen fields set.
 */
package com.garlanex.app.presenter.createproject;

import com.garlanex.app.model.createproject.MakaImageModel;
import com.garlanex.app.model.createproject.MakaViewModel;
import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.view.createproject.makainterface.MakaOperateView;

import java.util.List;

public class MakaViewConverter {

   public static MakaViewModel toViewModel(MakaOperateView view){
       // Only this converter accepts a null view; the others require a non-null one.
       if(view == null){
           return null;
       }
       MakaViewModel viewModel = new MakaViewModel();
       viewModel.setGrivity(view.getViewGravity());
       viewModel.setTextcolor(view.getTextColor());
       viewModel.setOriginTextSize(view.getOriginalTextSize());
       // The int cast drops the fractional part of the text size, so 14.7 becomes 14.
       viewModel.setTextSize((int) view.getTextSize());
       return viewModel;
   }

   public static MakaViewModel toBackgroundModel(MakaOperateView view){
       MakaViewModel viewModel = new MakaViewModel();
       viewModel.setBackgroundColor(view.getViewBackgroundColor());
       viewModel.setBorderColor(view.getBorderColor());
       viewModel.setType(view.getType());
       return viewModel;
   }

   public static MakaViewModel toTextModel(MakaOperateView view){
       MakaViewModel viewModel = new MakaViewModel();
       viewModel.setText(view.getText());
       viewModel.setUrl(view.getButtonUrl());
       viewModel.setType(view.getType());
       viewModel.setFormPushBackValus(view.getPushBackValues());
       return viewModel;
   }

   public static MakaViewModel toSizeModel(int size){
       MakaViewModel viewModel = new MakaViewModel();
       viewModel.setSize(size);
       return viewModel;
   }

   public static MakaImageModel toImageModel(MakaOperateView view){
       MakaImageModel model = new MakaImageModel();
       int type = view.getType();
       // type 8 holds several images
       if (type == 8) {
           List<ToCutModel> imageFile = view.getImageFileNames();
           model.setFileNames(imageFile);
           // The single file name is cleared so that only the list is set for this type.
           model.setFileName(null);
       }
       else {
           model.setFileName(view.getImageFileName());
       }
       return model;
   }

}
