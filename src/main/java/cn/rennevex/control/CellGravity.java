/*
 * Layout choices for a cell, stored through CellInfo.setCellGravity.
 */
package cn.rennevex.control;

public enum CellGravity {
    Center_Text_Right,
    Center_Text_Left
}
