/*
 * Exposes the DataNode that a change command acts on.
 */
package com.garlanex.app.postereditor.change;

import com.garlanex.app.postereditor.model.DataNode;

/**
 * 变化基于的目标
 */

public interface ChangeTarget {

    DataNode getTarget();
}
