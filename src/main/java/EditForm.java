/*
 * Builds a form whose contents depend on the controller's current screen code. The choices are a
 * search term with a two-way choice, a read-only message, phone number entry, a bare term entry,
 * or sign-in fields. The constructor only adds OK and Cancel, and setupForState appends the items
 * for one screen. The term's initial text and choice both come from controller.rawValue through
 * addTermField.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class EditForm extends Form implements CommandListener {
  public TextField userField = null;
  public TextField passwordField = null;
  public StringItem noteItem = null;
  public TextField termField = null;
  public ChoiceGroup choiceGroup = null;
  public StringItem noticeItem = null;
  public TextField areaCodeField = null;
  public TextField phoneField = null;
  public StringItem textItem = null;
  private eBayMidlet midlet;
  private AppController controller;

  public EditForm(String title, AppController controller, eBayMidlet midlet) {
    super(title);
    this.controller = controller;
    this.midlet = midlet;
    // Commands pressed on this form go to the controller, not to this class's own commandAction.
    super.setCommandListener(this.controller);

    addCommand(this.midlet.cancelCommand);
    addCommand(this.midlet.okCommand);
  }

  public final void setupForState(int requestedState) {
    switch (controller.screen) {
      case 12:
        {
          setTitle(midlet.strings.searchFormTitle);
          addTermField();
          append(termField);
          append(choiceGroup);
          break;
        }

      case 18:
        {
          setTitle(midlet.strings.messageTitle);

          String text = controller.currentRecord.descriptionText();

          // Under view 14 the message text is cut to its first 1000 characters before it is shown.
          if (controller.view == 14 && text.length() > 1000) {
            text = text.substring(0, 1000);
          }

          textItem = new StringItem(null, text);
          append(textItem);
          // Removing Cancel leaves OK as the only command on the message screen.
          removeCommand(midlet.cancelCommand);
          break;
        }

      case 31:
        {
          setTitle(midlet.strings.phoneFormTitle);

          // View 271 splits the number into a 3-digit field and a 7-digit field. Other views use
          // one 10-digit field, the same 10 digits in total.
          if (controller.view == 271) {
            noticeItem = new StringItem(null, midlet.strings.phoneLabel);
            areaCodeField = new TextField("Area Code", "", 3, TextField.NUMERIC);
            phoneField = new TextField("Phone Number", "", 7, TextField.NUMERIC);
            append(noticeItem);
            append(areaCodeField);
          } else {
            phoneField = new TextField(midlet.strings.phoneLabel, "", 10, TextField.NUMERIC);
          }

          append(phoneField);
          break;
        }

      case 49:
        {
          setTitle("New Check");
          addTermField();
          append(termField);
          break;
        }

      case 70:
        {
          setTitle(midlet.strings.signInTitle);
          userField = new TextField(midlet.strings.userLabel, "", 30, TextField.ANY);
          passwordField = new TextField(midlet.strings.passwordLabel, "", 30, TextField.PASSWORD);
          noteItem = new StringItem(null, midlet.strings.passwordNote);
          append(userField);
          append(passwordField);
          append(noteItem);
          break;
        }
    }
  }

  public final void addTermField() {
    // A raw value of "shoes1" gives selectedIndex 1 and the field text "shoes". For "shoes" there
    // is no trailing digit, so selectedIndex stays -1, the full text is shown and choice 0 is
    // selected. An empty value matches neither check.
    byte selectedIndex = -1;

    // a trailing '0' or '1' selects the initial choice
    int lastZero = controller.rawValue.lastIndexOf('0');
    if (lastZero != -1 && lastZero == controller.rawValue.length() - 1) {
      selectedIndex = 0;
    }

    int lastOne = controller.rawValue.lastIndexOf('1');
    if (lastOne != -1 && lastOne == controller.rawValue.length() - 1) {
      selectedIndex = 1;
    }

    String displayValue = null;
    if (selectedIndex != -1) {
      displayValue = controller.rawValue.substring(0, controller.rawValue.length() - 1);
    } else {
      displayValue = controller.rawValue;
    }

    // The field allows at most 32 characters, and MIDP throws IllegalArgumentException if the
    // initial text is longer.
    termField = new TextField("", displayValue, 32, TextField.ANY);

    // Only screen code 12 builds the choice group, which is why case 12 can append it right after
    // calling this method.
    if (controller.screen == 12) {
      String[] options = new String[2];
      options[0] = midlet.strings.choiceFirst;
      options[1] = midlet.strings.choiceSecond;

      choiceGroup = new ChoiceGroup(null, Choice.EXCLUSIVE, options, null);

      int index = 0;
      if (selectedIndex != -1) {
        index = selectedIndex;
      }

      choiceGroup.setSelectedIndex(index, true);
    }
  }

  public final void commandAction(Command command, Displayable displayable) {}
}
