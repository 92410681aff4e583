/*
 * Dialog click listener identified by an option number. onClick branches on that number, not on
 * the dialog or the button index it receives.
 */
package app.events;

import android.content.DialogInterface;

public final class DialogOptionListener implements DialogInterface.OnClickListener {

    /**
     * One shared instance per option 0 to 7. Other values can still be built with the public
     * constructor.
     */
    public static final DialogOptionListener optionZero = new DialogOptionListener(0);
    public static final DialogOptionListener optionOne = new DialogOptionListener(1);
    public static final DialogOptionListener optionTwo = new DialogOptionListener(2);
    public static final DialogOptionListener optionThree = new DialogOptionListener(3);
    public static final DialogOptionListener optionFour = new DialogOptionListener(4);
    public static final DialogOptionListener optionFive = new DialogOptionListener(5);
    public static final DialogOptionListener optionSix = new DialogOptionListener(6);
    public static final DialogOptionListener optionSeven = new DialogOptionListener(7);
    public final int option;

    public DialogOptionListener(int option) {
        this.option = option;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Every case, including the default that covers 7 and any other value, only breaks.
        // onClick therefore changes no state and calls nothing on the dialog.
        switch (this.option) {
            case 0:
                break;

            case 1:
                break;

            case 2:
                break;

            case 3:
                break;

            case 4:
                break;

            case 5:
                break;

            case 6:
                break;

            default:
                break;

        }
    }
}
