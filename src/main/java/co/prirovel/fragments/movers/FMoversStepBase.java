package co.prirovel.fragments.movers;

import android.widget.TextView;

import co.prirovel.fragments.FBase;
import co.prirovel.interfaces.IMoversQuotes;

/**
 * Shared fields for the movers steps: the wizard callback, set in each step's onAttach, and the
 * footer's next and back buttons.
 */
public class FMoversStepBase extends FBase {

    IMoversQuotes iMoversQuotes;
    TextView tvNext;
    TextView tvBack;
}
