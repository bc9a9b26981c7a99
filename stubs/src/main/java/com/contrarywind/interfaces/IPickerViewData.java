// Stand-in for Android-PickerView's wheel (com.contrarywind.interfaces.IPickerViewData): an item that
// gives the text a WheelView shows for it.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
