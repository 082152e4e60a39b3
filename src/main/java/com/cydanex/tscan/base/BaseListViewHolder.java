/*
 * Empty base type for row holders that BaseListAdapter keeps in each row view's tag.
 */
package com.cydanex.tscan.base;

public class BaseListViewHolder {
}
