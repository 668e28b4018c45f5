package com.garlanex.app.util.myproject;

/**
 * The downloader the image loaders create; it downloads through AccessNetworkV2.
 */
public class AccessNetwork extends AccessNetworkV2 {
}
