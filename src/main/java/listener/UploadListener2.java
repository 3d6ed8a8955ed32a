/*
 * The pickerId lets one listener serve several pickers. Cancel carries no value.
 */
package listener;

// Answer of TimePickerDialog: the picked duration in seconds, tagged with the picker's id.
public interface UploadListener2 {
    void onTimeSelected(int pickerId, int seconds);

    void onTimePickerCancel();
}
