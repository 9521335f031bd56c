// Stand-in for the FreeWheel AdManager SDK (not served): an ad slot of a response (the stand-in
// never has one).
package tv.freewheel.ad.interfaces;

import android.view.View;

import java.util.List;

public interface ISlot {
    List<?> getAdInstances();

    View getBase();

    void play();

    int getWidth();

    int getHeight();
}
