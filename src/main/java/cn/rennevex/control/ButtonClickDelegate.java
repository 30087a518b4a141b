/*
 * Callback for a button cell being pressed, given that cell's CellInfo.
 */
package cn.rennevex.control;

public interface ButtonClickDelegate
{
    void ButtonClicked(CellInfo cellInfo);
}
