/*
 * Grid adapter contract: reorder items between positions, report column count.
 */
package com.cytebex.hpzs.base.widget.gridview;

public interface DynamicGridAdapterInterface {
	public void reorderItems(int originalPosition, int newPosition);
	public int getColumnCount();
}
