/*
 * Supplies the bitmap, typeface and file loaders as one family.
 */
package com.garlanex.app.postereditor.resource.callback;

/**
 * 资源加载器抽象工厂
 */
public interface LoaderFactory {
    BitmapLoader getBitmapLoader();

    TypefaceLoader getTypefaceLoader();

    FileLoader getFileLoader();
}
