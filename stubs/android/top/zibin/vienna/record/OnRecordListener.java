// Stands in for Vienna's OnRecordListener: told when a recording ends.
package top.zibin.vienna.record;

import java.io.File;

public interface OnRecordListener {
    void onRelease(File voiceFile);

    void onAmplitudeChange(int volume);
}
