/*
 * Typed wrapper that binds the generic data model to OssConfig payloads.
 */
package com.garlanex.app.common.platform.oss.sts;

import com.garlanex.app.util.model.BaseDataModel;

public class OssConfigData extends BaseDataModel<OssConfig> {
}
