/*
 * Entry point that shows a status screen, then builds the rest of the program in a fixed order:
 * strings, soft-key commands, the controller with its restored state, the main canvas and the
 * form. startApp runs this sequence once on the shared Timer, and runStartup ends by choosing the
 * first screen from the controller's state. The order matters because commands read their labels
 * from strings and EditForm adds okCommand and cancelCommand. The controller also needs the
 * display, canvas and form before prepareScreens is called.
 */
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class eBayMidlet extends MIDlet implements CommandListener {
    /**
     * The flag is static, so a later startApp call, as after a pause, does not run startup again.
     */
    private static boolean started = false;

    public Display display;
    public MainCanvas mainCanvas;
    public EditForm formScreen;
    public StatusCanvas splashScreen;
    public AppController controller;

    public Timer timer = new Timer();

    public LabelUtil strings;

    // soft-key commands
    public Command okCommand;
    public Command cancelCommand;
    public Command backCommand;
    public Command menuCommand;
    public Command exitCommand;
    public Command acceptCommand;

    /**
     * Needs strings loaded, since every label comes from it. menuCommand uses the search label
     * with the OK type.
     */
    public final void initCommands() {
        okCommand = new Command(strings.okLabel, Command.OK, 1);
        cancelCommand = new Command(strings.cancelLabel, Command.CANCEL, 2);
        backCommand = new Command(strings.backLabel, Command.BACK, 3);
        menuCommand = new Command(strings.searchLabel, Command.OK, 1);
        exitCommand = new Command(strings.exitLabel, Command.EXIT, 1);
        acceptCommand = new Command(strings.acceptLabel, Command.OK, 1);
    }

    public final void startApp() {
        if (started)
            return;

        started = true;

        // run the startup off the lifecycle thread
        TimerTask runner = new TimerTask() {
            public final void run() {
                runStartup();
            }
        };
        // Scheduling on the timer after 10 ms hands control back to the platform at once while the
        // long startup runs on the timer thread.
        timer.schedule(runner, 10L);
    }

    public final void runStartup() {
        // establish the Display
        display = Display.getDisplay(this);

        // make the status screen visible
        splashScreen = new StatusCanvas(null);
        display.setCurrent(splashScreen);

        try {
            // wait needs the monitor held or it throws IllegalMonitorStateException. Each 125 ms
            // pause keeps the status screen's latest message up before the next step.
            synchronized (this) {
                this.wait(125L);
            }
        } catch (Exception ignored) {
        }

        // load the splash image
        Image placeholderImage;
        // If this bundled image cannot be loaded, startup stops here and only the status screen is
        // left.
        try {
            placeholderImage = Image.createImage("/allimages/fs_12.png");
        } catch (Exception ee) {
            return;
        }
        splashScreen.setImageMessage(placeholderImage, null, null, null, null, null, null, false);

        try {
            synchronized (this) {
                this.wait(125L);
            }
        } catch (Exception ignored) {
        }

        //
        // begin initializing the app and support structures
        //

        // create label loader and load strings
        strings = new LabelUtil(this);

        // initialize commands
        initCommands();

        // give the status screen its cancel command and show the splash title
        splashScreen.command = cancelCommand;
        Image splashImage = strings.loadImage("fs_12.png");
        splashScreen.setImageMessage(splashImage, strings.splashTitle, null, null, null, null, null, false);

        try {
            synchronized (this) {
                this.wait(125L);
            }
        } catch (Exception ignored) {
        }

        // create the controller
        controller = new AppController(this);
        controller.setSplashScreen(splashScreen);

        // register display
        controller.display = display;

        // restore persisted settings and state
        controller.restoreUser(this);
        controller.restoreSearch(this);
        controller.restoreCommands(this);
        controller.restoreSettings(this);
        controller.restoreImages(this);
        controller.restoreFilters(this);
        controller.restoreHistory(this);
        controller.restorePrefs(this);
        controller.restoreTheme(this);
        controller.restoreLocale(this);
        controller.restoreSession(this);
        controller.restoreSavedSearches(this);

        // When the stores are reported damaged, four record stores are deleted. Each delete has
        // its own try, so a missing or failing store does not stop the rest.
        if (!controller.storesIntact()) {
            try {
                RecordStore.deleteRecordStore("eBayUserInfo");
            } catch (Exception ignored) {
            }
            try {
                RecordStore.deleteRecordStore("SearchInfo");
            } catch (Exception ignored) {
            }
            try {
                RecordStore.deleteRecordStore("CommandInfo");
            } catch (Exception ignored) {
            }
            try {
                RecordStore.deleteRecordStore("Images");
            } catch (Exception ignored) {
            }
        }

        splashScreen.setImageMessage(splashImage, strings.readyMessage, null, null, null, null, null, false);

        try {
            synchronized (this) {
                this.wait(125L);
            }
        } catch (Exception ignored) {
        }

        // create the main user interface canvas
        mainCanvas = new MainCanvas(controller, this, timer);
        controller.setMainCanvas(mainCanvas);

        // reload the splash image
        try {
            // If this reload throws, the status screen shows the error message instead and startup
            // goes on with the earlier splashImage.
            splashImage = strings.loadImage("fs_12.png");
            splashScreen.setImageMessage(splashImage, null, null, null, null, null, null, false);
            try {
                synchronized (this) {
                    this.wait(125L);
                }
            } catch (Exception ignored) {
            }
        } catch (Exception imgError) {
            splashScreen.setMessage(strings.splashTitle, strings.errorMessage, "", null, null, null, true, false);
        }

        // update the status indicator
        splashScreen.setImageMessage(splashImage, strings.loadingMessage, null, null, null, null, null, false);

        try {
            synchronized (this) {
                this.wait(125L);
            }
        } catch (Exception ignored) {
        }

        // create the form that gets built on the fly
        formScreen = new EditForm("", controller, this);
        controller.setFormScreen(formScreen);

        // update the status indicator
        splashScreen.setImageMessage(splashImage, strings.connectingMessage, null, null, null, null, null, false);

        try {
            synchronized (this) {
                this.wait(125L);
            }
        } catch (Exception ignored) {
        }

        // app has remembered session
        boolean hasSession = controller.hasSession();

        // prepare the screens
        controller.prepareScreens();

        // clear the status screen
        splashScreen.setImageMessage(null, null, null, null, null, null, null, false);

        // On low-memory devices the wait image is set on the status screen. A failed load just
        // skips it.
        if (mainCanvas.lowMemory) {
            Image waitImage = null;

            // load the wait image
            try {
                waitImage = strings.loadImage("fs_wait.png");
            } catch (Exception ignored) {
            }

            if (waitImage != null) {
                splashScreen.setImage(waitImage, 8, 100);
            }
        }

        // The first screen is chosen in priority order: a pending redirect, then an unconfigured
        // app with the start message, then an empty user name with auto-login, then every other
        // case.
        if (controller.pendingRedirect) {
            controller.showNextScreen();
        } else if (!controller.isConfigured()) {
            controller.statusText = strings.startMessage;
            controller.showNextScreen();
        } else if (controller.getUserName().equals("") && controller.autoLogin) {
            // Both branches turn off the login prompt and set the target screen to 44. Only with a
            // saved session does it go to screen 45 at once; otherwise 45 is just stored as the
            // default.
            if (!hasSession) {
                controller.showLoginPrompt = false;
                controller.targetScreen = 44;
                controller.defaultScreen = 45;
            } else {
                controller.showLoginPrompt = false;
                controller.targetScreen = 44;
                controller.gotoScreen(45);

                // A screen shorter than the canvas minimum also gets a dialog about using * and #
                // as side keys.
                if (mainCanvas.screenHeight < mainCanvas.minHeight) {
                    controller.showDialog(
                        1,
                        (byte) 3,
                        (byte) 66,
                        "TIP:\nUse * and # for the left and right buttons if your phone does not have left and right buttons on the direction pad."
                    );
                }
            }
        } else {
            if (controller.getUserName().equals("") && !controller.autoLogin) {
                controller.setLoginPrompt(true);
            }

            if (controller.isLoggedIn()) {
                // Site code "01" picks the short suffix for the welcome status text, and any other
                // code picks the long one.
                if ((controller.siteCode.equals("01"))) {
                    controller.statusText = strings.welcomeWord + " " + controller.licenseType + strings.suffixShort;
                } else {
                    controller.statusText = strings.welcomeWord + " " + controller.licenseType + strings.suffixLong;
                }

                controller.showNextScreen();
            } else {
                controller.prepareLogin();

                // Without a session the next screen is only stored as the default: 44 when strings
                // has a site id, and 52 when it is still -99.
                if (!hasSession) {
                    if (strings.siteId != -99) {
                        controller.defaultScreen = 44;
                    } else {
                        controller.defaultScreen = 52;
                    }
                } else if (controller.licenseType != -99) {
                    // Days remaining are the integer day count plus one. With 1.5 days left this
                    // gives 1 + 1 = 2, and half a day past expiry gives 0 + 1 = 1, because
                    // division truncates toward zero.
                    Date currentDate = new Date();
                    long currentTime = currentDate.getTime();
                    long timeDelta = controller.licenseExpiry - currentTime;
                    long daysRemaining = timeDelta / 86400000L + 1L;

                    // Within 31 days the notice is shown and screen 39 follows. Otherwise it goes
                    // straight to 44 or 52, by site id.
                    if (daysRemaining <= 31) {
                        String ebayName = (controller.siteCode == null || !(controller.siteCode.equals("01"))) ? strings.siteName : strings.siteNameAlt;

                        String message = strings.welcomeWord
                            + " " + controller.licenseType
                            + strings.noticeMid + " " + ebayName + " " + strings.daysWord + " "
                            + daysRemaining
                            + strings.noticeEnd;

                        controller.showNotice("Please Note", message, 0, 44, false, true, (byte) -99);
                        controller.gotoScreen(39);
                    } else {
                        if (strings.siteId != -99) {
                            controller.gotoScreen(44);
                        } else {
                            controller.gotoScreen(52);
                        }
                    }

                    return;
                } else if (strings.siteId != -99) {
                    controller.gotoScreen(44);
                } else {
                    controller.gotoScreen(52);
                }
            }
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean conditional) {
    }

    public final void commandAction(Command command, Displayable displayable) {
    }
}
