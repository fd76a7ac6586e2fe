/*
 * Runs the main window: a source word list, a nonword list, the controls that start and stop
 * generation, and menus that open the other tool windows. Source words come from the entry field,
 * the file menu or drag-and-drop. File imports run on a SwingWorker and are checked against the
 * criteria's unit inventory, and the list changes only after the user settles any language or
 * invalid-unit dialog. A few pieces of shared state decide which controls are enabled:
 * sourceEditingEnabled, sourceImportRunning, jButton8's "Stop" label and cGUI's import state. Most
 * changes end in setSourceListLength, setPseudoWordListLength, mySetButtonEnabled or
 * checkIfGeneratingIsPossible, which bring the controls back in line with that state.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.plaf.LayerUI;
import javax.swing.table.DefaultTableModel;

/**
 *
 * App form.
 */
public final class AppGUI extends javax.swing.JFrame
{
    // Shared state for the main app GUI.
    App main = null;

    // Other main windows shared among app GUIs.
    CriteriaGUI cGUI = null;
    /**
     * Created on the first Settings request and then reused; unlike the utility windows below, it
     * is not rebuilt if it has been disposed.
     */
    PreferencesGUI pGUI = null;
    /**
     * Created on the first About request and reused after that, in the same way as pGUI.
     */
    AboutDialog aboutDlg = null;
    /**
     * Rebuilt whenever it is null or no longer displayable, then de-iconified and brought to the
     * front.
     */
    CorpusGUI corpusGUI = null;
    /**
     * Has the same lifecycle as corpusGUI. While it is showing, a double-click in either list
     * sends it a string, and its selected lexicon is passed to a newly created statistics window.
     */
    OrthographicSimilarityDialog orthographicGUI = null;
    /**
     * Only ever created when Pseudo.FULL_FUNCTIONALITY is true; both handlers return early
     * otherwise.
     */
    UnitSimilarityWindow unitSimilarityGUI = null;
    StringSimilarityWindow stringSimilarityGUI = null;
    /**
     * While displayable, it receives a fresh filtered copy of the nonword list every time
     * setPseudoWordListLength runs, so it follows each change to jList2.
     */
    SimilarityStatsWindow similarityStatsGUI = null;

    /**
     * Positional indices into jList2's current model for rows that are unavailable results. The
     * indices only mean something for the model they were built with, so every path that replaces
     * or clears the model also replaces this set. It always holds an immutable set.
     */
    private Set<Integer> unavailablePseudowordRows = Set.of();
    /**
     * True from the start of loadSourceFiles until its worker's done() runs. While set, it blocks
     * generation, further imports, Settings and failure removal.
     */
    private boolean sourceImportRunning;
    /**
     * Maps each component to the cursor it had before the busy cursor, or to null if it only
     * inherited one. The map is non-null only while an import's busy cursor is in place.
     */
    private Map<Component, Cursor> sourceImportCursors;
    /**
     * Mirrors the last argument given to mySetButtonEnabled (the constructor also sets it
     * directly). Controls that mySetButtonEnabled does not set directly read it: Remove, Remove
     * Failures, the statistics button, lexicon loading and the criteria window.
     */
    private boolean sourceEditingEnabled;
    /**
     * Built from the Cut, Copy and Paste items after they exist, and disposed together with the
     * window.
     */
    private final EditMenuActions editMenuActions;
    private final JMenuItem loadLexiconMenuItem = new JMenuItem("Load Lexicon...");
    /**
     * Not placed by jPanel2's layout: it sits on nonwordCountLayer's glass pane and is positioned
     * by hand, so showing or hiding it never changes the panel's layout.
     */
    private final JButton removeFailures = new JButton("Remove Failures");
    /**
     * Takes jPanel2's place in the content pane's GroupLayout and holds jPanel2 as its view.
     */
    private JLayer<JPanel> nonwordCountLayer;
    /**
     * Kept as a single instance so that dispose removes exactly the listener the constructor
     * registered.
     */
    private final Runnable unavailableResultsListener = this::refreshRemoveFailuresButton;
    
    //================================================================================
    
    public AppGUI(App app)
    {
        // Must come first, because every statement below uses the components this creates.
        initComponents();
        setKeysForMenuItems();
        setIconImages(AppIcon.windowImages());

        // Set global App class variable for app GUIs.
        main = app;

        // Must come after main is assigned: the refresh at the end of this call reads main's
        // unavailable-results setting.
        configureRemoveFailuresButton();
        // When that setting changes, the Remove Failures button's visibility is worked out again.
        main.addUnavailableResultsListener(unavailableResultsListener);
        // With the File menu initially holding Open then Save As, these three steps give Open,
        // separator, Load Lexicon, separator, Save As: after the first separator the insert point
        // 2 falls just before Save As, and the second separator lands at index 3.
        jMenu1.insertSeparator(1);
        jMenu1.insert(loadLexiconMenuItem, 2);
        jMenu1.insertSeparator(3);
        loadLexiconMenuItem.addActionListener(event -> handleLoadLexicon());

        // Show the writing system of the current criteria.
        initializeActiveScript();

        // The Utilities menu always has the frequency-list and orthographic items; the two
        // visual-similarity items are added only with full functionality.
        JMenu utilities = new JMenu("Utilities");
        JMenuItem frequencyList = new JMenuItem("Create Frequency List...");
        frequencyList.addActionListener(event -> handleCreateFrequencyList());
        utilities.add(frequencyList);
        utilities.addSeparator();
        JMenuItem orthographicSimilarity = new JMenuItem("String Orthographic Similarity...");
        orthographicSimilarity.addActionListener(event -> handleOrthographicSimilarity());
        utilities.add(orthographicSimilarity);
        if (Pseudo.FULL_FUNCTIONALITY)
        {
            utilities.addSeparator();
            JMenuItem unitSimilarity = new JMenuItem("Unit Visual Similarity...");
            unitSimilarity.addActionListener(event -> handleUnitSimilarity());
            utilities.add(unitSimilarity);
            JMenuItem stringSimilarity = new JMenuItem("String Visual Similarity...");
            stringSimilarity.addActionListener(event -> handleStringSimilarity());
            utilities.add(stringSimilarity);
        }
        // Inserting at getMenuCount() - 1 places the menu just before the last one. With File,
        // Edit, Generate and Help that is index 3, and the WindowMenu then goes to index 4, so the
        // bar ends Utilities, Window, Help.
        jMenuBar1.add(utilities, jMenuBar1.getMenuCount() - 1);
        jMenuBar1.add(new WindowMenu(app.windows, this), jMenuBar1.getMenuCount() - 1);
        // Remove depends on the selection, so every selection change recomputes its enabled state.
        jList1.addListSelectionListener(event -> updateRemoveButtonState());
        // The same drop behaviour is put on the panel, its scroll pane, the viewport, the list and
        // the entry field, so a file can be dropped anywhere on the source area.
        // canLoadSourceFiles decides whether a drop is accepted, supportedSourceFile filters the
        // files, and loadSourceFiles runs the import.
        for (JComponent target : List.of(jPanel1, jScrollPane1, jScrollPane1.getViewport(), jList1, jTFinput))
            target.setTransferHandler(new TextFileDropHandler(target, this::canLoadSourceFiles,
                                                              TextFiles::supportedSourceFile,
                                                              this::loadSourceFiles));
        jList1.setToolTipText("Drop .txt, .csv, or Excel (.xlsx) files here to load source strings");

        editMenuActions = new EditMenuActions(jMenuItem5, jMenuItem6, jMenuItem7);

        // On macOS with desktop support, About, Preferences and Quit come from the application
        // menu through Desktop handlers; otherwise explicit menu items are built in the else
        // branch.
        if (isOSX() && Desktop.isDesktopSupported())
        {
            Desktop desktop = Desktop.getDesktop();
            desktop.setAboutHandler(e -> handleShowAboutDialog());
            desktop.setPreferencesHandler(e -> handlePreferencesMenuItem());
            desktop.setQuitHandler((e, r) -> handleExitMenuItem());
            // Only when the screen-menu-bar system property is true and the desktop supports it is
            // the frame's own bar removed and installed as the desktop default menu bar instead.
            if (Boolean.getBoolean("apple.laf.useScreenMenuBar")
                && desktop.isSupported(Desktop.Action.APP_MENU_BAR))
            {
                setJMenuBar(null);
                desktop.setDefaultMenuBar(jMenuBar1);
            }
        }
        else
        {
            // Need an explicit quit command.
            jMenu1.addSeparator();
            // mExit, mPreferences and mAbout are only created on this branch, so they stay null on
            // macOS; code elsewhere checks mPreferences for null before using it.
            mExit = new JMenuItem("Exit");
            jMenu1.add(mExit).setEnabled(true);
            mExit.addActionListener(evt -> handleExitMenuItem());
            
            // Move Prefs where Windows/Linux programs have versions.
            jMenu2.addSeparator();
            mPreferences = new JMenuItem("Settings");
            jMenu2.add(mPreferences).setEnabled(true);
            mPreferences.addActionListener(evt -> handlePreferencesMenuItem());

            // Move About where Windows/Linux programs have versions.
            jMenu4.addSeparator();
            mAbout = new JMenuItem("About Pseudo");
            jMenu4.add(mAbout).setEnabled(true);
            mAbout.addActionListener(evt -> handleShowAboutDialog());
        }
        // The Help menu gets the active log file, the platform desktop, a manual update check, and
        // a callback that shows an error dialog when something cannot be opened.
        HelpMenu.install(jMenu4, Pseudo::activeLogFile, HelpMenu.platformDesktop(),
                         () -> main.checkForNewVersionPseudo(false),
                         message -> JOptionPane.showMessageDialog(this, LineSpacing.message(message),
                                                                  "Unable to Open", JOptionPane.ERROR_MESSAGE));

        // Set version information.
        jLabel8.setText("Version: 3.0.0-beta.2");
        // The spacer is given the version label's width, so the two flanking elements of the
        // footer row are equal. The 12-pixel gaps on each side then keep activeScriptLabel centred
        // in the window.
        footerSpacer.setPreferredSize(new Dimension(jLabel8.getPreferredSize().width, 0));

        // Create initial lists of source and pseudoword strings. These list
        // models back the jList1 and jList2 JList objects.
        DefaultListModel<String> model1 = new DefaultListModel<>();
        // These models are replaced later by setSourceList and setPseudoWordList. Each replacement
        // is again a DefaultListModel, which the Remove, Clear and Add handlers rely on when they
        // cast.
        jList1.setModel(model1);
        DefaultListModel<String> model2 = new DefaultListModel<>();
        jList2.setModel(model2);
        // The listeners sit on the JList, not on its model, so they keep working after a model is
        // replaced.
        installSimilarityDoubleClick(jList1);
        installSimilarityDoubleClick(jList2);
        // Keep the entry field aligned with the full-size Add button.
        ((GroupLayout) jPanel1.getLayout()).linkSize(SwingConstants.VERTICAL,
                                                     jTFinput, jButton6);
                
        // Enable/disable things so that the window is in the correct state at load.
        jProgressBar1.setVisible(false);
        // Turns everything off, including sourceEditingEnabled. The lines below then switch on
        // only what makes sense for an empty source list, and Clear, Exclude and Remove stay off
        // until the list has content.
        mySetButtonEnabled(false);
        
        jButton3.setEnabled(true);  // Source > Add File
        jButton6.setEnabled(true);  // Source > Add
        jButton8.setEnabled(false); // Generate
        jButton9.setEnabled(true);  // Criteria
        jTFinput.setEnabled(true);  // Source > String

        // Set directly rather than through mySetButtonEnabled(true), which would enable Clear,
        // Exclude and Save even though both lists are empty.
        sourceEditingEnabled = true;
        refreshRemoveFailuresButton();
        refreshLexiconMenuAvailability();
        updateRemoveButtonState();
        
        // The Help item created with the form stays disabled; Save As, Start and Generate All are
        // enabled later by the list-length methods.
        jMenuItem2.setEnabled(false); // Save As
        jMenuItem9.setEnabled(false); // Help
        jMenuItem10.setEnabled(false); // Start
        jMenuItem12.setEnabled(false); // Generate all

        // Default button to add a source file.
        getRootPane().setDefaultButton(jButton3);
        // Add File is also the default button, so Enter loads a file until typing in the entry
        // field moves the default to Add.
        jButton3.requestFocus();

        // Register the lists and the input field with the display text settings.
        main.displayText.register(jList1, false);
        main.displayText.register(jList2, false);
        main.displayText.register(jTFinput, false);
        
        // Window packed to optimum size
        pack();
        // The packed size becomes the minimum, so the window cannot shrink below the layout's
        // preferred size.
        setMinimumSize(getSize());
        
        // Register this window
        main.windows.register("main", this);
    }

    @Override
    public void dispose()
    {
        // Removes the App listener first, so App stops calling back into a window that is being
        // torn down.
        main.removeUnavailableResultsListener(unavailableResultsListener);
        editMenuActions.dispose();
        super.dispose();
    }

    /**
     * Sets up the Remove Failures button and the JLayer that floats it over the nonword panel.
     * GroupLayout.replace must run before setView: putting jPanel2 into the layer first would take
     * it out of the content pane, and replace needs it still there.
     */
    private void configureRemoveFailuresButton()
    {
        // The angle brackets are escaped because the tooltip is HTML and would otherwise treat
        // "<…>" as a tag.
        removeFailures.setToolTipText(LineSpacing.html("""
                <html>Remove all &lt;…&gt; entries from the current nonword \
                list.<br>This cannot be undone.</html>"""));
        removeFailures.getAccessibleContext().setAccessibleDescription("""
                Permanently remove all entries enclosed in angle brackets \
                from the current nonword list. This cannot be undone.""");
        removeFailures.addActionListener(event -> removeFailedNonwords());
        nonwordCountLayer = new JLayer<>(null, new LayerUI<JPanel>()
        {
            @Override
            public void doLayout(JLayer<? extends JPanel> layer)
            {
                // The layer's own doLayout sizes the view to the layer, and then the wrapped panel
                // is laid out so that jLabel3's position is current before it is read.
                super.doLayout(layer);
                // Lay out the wrapped panel first so the label position is
                // current, then align the button with the label's baseline.
                jPanel2.doLayout();
                Dimension size = removeFailures.getPreferredSize();
                // Turns the label's baseline into window coordinates. If jLabel3 sits at y = 300
                // with a baseline of 12, this gives 312; a button whose own baseline is 15 then
                // gets y = 297, so the texts of both share a line.
                int baseline = jLabel3.getY()
                               + jLabel3.getBaseline(jLabel3.getWidth(),
                                                     jLabel3.getHeight());
                int y = baseline - removeFailures.getBaseline(size.width,
                                                              size.height);
                // The button is right-aligned inside the layer with a 10-pixel inset, at its
                // preferred size.
                removeFailures.setBounds(layer.getWidth() - size.width - 10,
                                          y, size.width, size.height);
            }
        });
        // With a null layout, the bounds set in doLayout above are the only placement the button
        // gets.
        nonwordCountLayer.getGlassPane().setLayout(null);
        nonwordCountLayer.getGlassPane().add(removeFailures);
        ((GroupLayout) getContentPane().getLayout()).replace(jPanel2, nonwordCountLayer);
        nonwordCountLayer.setView(jPanel2);
        refreshRemoveFailuresButton();
    }

    private static boolean isFailureEntry(String word)
    {
        // A failure entry is enclosed in angle brackets. "<>" counts, but a lone "<" does not,
        // since it does not end with ">".
        return word.startsWith("<") && word.endsWith(">");
    }

    private void refreshRemoveFailuresButton()
    {
        // Stops at the first failure found; an empty list leaves hasFailures false and hides the
        // button.
        ListModel<String> model = jList2.getModel();
        boolean hasFailures = false;
        for (int row = 0; row < model.getSize(); row++)
        {
            if (isFailureEntry(model.getElementAt(row)))
            {
                hasFailures = true;
                break;
            }
        }
        // The button shows only when the setting to show unavailable results is on and at least
        // one failure is listed. It is enabled only if, in addition, editing is allowed and no
        // source import is running.
        boolean visible = main.showUnavailableResults() && hasFailures;
        removeFailures.setVisible(visible);
        removeFailures.setEnabled(visible && sourceEditingEnabled
                                  && !sourceImportRunning);
        nonwordCountLayer.getGlassPane().setVisible(visible);
        // Revalidation makes the layer run its doLayout, so a newly shown button gets its position
        // from the label.
        nonwordCountLayer.revalidate();
        nonwordCountLayer.repaint();
    }

    private void removeFailedNonwords()
    {
        // Repeats the button's enable conditions, so the list is only changed while editing is
        // allowed.
        if (!main.showUnavailableResults() || !sourceEditingEnabled
            || sourceImportRunning)
            return;
        List<String> words = getPseudoWordList();
        List<String> retained = new ArrayList<>();
        Set<Integer> retainedUnavailable = new HashSet<>();
        // Keeps the non-failure rows in order and moves each kept unavailable index to its new
        // position. For [a, <b>, c] with unavailable {2}, retained becomes [a, c] and
        // retainedUnavailable becomes {1}.
        for (int row = 0; row < words.size(); row++)
        {
            if (!isFailureEntry(words.get(row)))
            {
                if (unavailablePseudowordRows.contains(row))
                    retainedUnavailable.add(retained.size());
                retained.add(words.get(row));
            }
        }
        // If nothing was removed, the model is left alone and its selection and scroll position
        // stay as they were.
        if (retained.size() == words.size())
            return;
        setPseudoWordList(retained, retainedUnavailable);
    }
    
    //================================================================================
    
    public static boolean isOSX()
    {
        // Recognises macOS by the "OS X" substring in the os.name system property.
        String osName = System.getProperty("os.name");
        return osName.contains("OS X");
    }

    private void initializeActiveScript()
    {
        // Called once from the constructor so the footer label matches the criteria loaded at
        // startup.
        Criteria criteria = main.getCriteria();
        String name = criteria.writingSystemName();
        setActiveScript(name);
    }

    void setActiveScript(String name)
    {
        String text = "Active writing system: " + name;
        // Does nothing when the text is unchanged, which avoids a relayout.
        if (text.equals(activeScriptLabel.getText()))
            return;
        activeScriptLabel.setText(text);
        // Deferred to a later event so the label's new preferred size is in effect; windows that
        // are disposed or not yet displayable are skipped.
        SwingUtilities.invokeLater(() ->
        {
            if (isDisplayable())
                DisplayText.growToPreferredSize(this);
        });
    }

    /**
     * Set keyboard key commands.
     */
    public void setKeysForMenuItems()
    {
        // The toolkit's menu shortcut mask is Command on macOS and Control on other platforms, so
        // each accelerator follows the platform's convention.
        int keyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        
        jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, keyMask)); // Open Source File
        jMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, keyMask)); // Save
        jMenuItem3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, keyMask)); // Undo
        // Redo is the same key as Undo with Shift added.
        jMenuItem4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                                                         keyMask
                                                         | InputEvent.SHIFT_DOWN_MASK)); // Redo
        jMenuItem5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, keyMask)); // Cut
        jMenuItem6.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, keyMask)); // Copy
        jMenuItem7.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, keyMask)); // Paste
        jMenuItem8.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, keyMask)); // Delete
        jMenuItem10.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, keyMask)); // Start
        jMenuItem12.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, keyMask)); // Generate All Nonwords
    }
    
    //================================================================================

    public final CriteriaGUI getCriteriaGUI()
    {
        // Returns null until the criteria window has been created.
        return cGUI;
    }

    //================================================================================
    
    public final void positionContainerAtCenter(Container container)
    {
        // Places the container horizontally centred and one third of the way down the screen. On a
        // 1920 × 1080 screen an 800 × 600 container goes to (560, 160).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        
        // Can the container be visible on the screen?
        final Dimension containerSize = container.getSize();
        // The clamping only affects the location arithmetic, since getSize returns a copy: an
        // oversized container is placed at the top-left edge and keeps its real size.
        if (containerSize.height > screenSize.height)
        {
            containerSize.height = screenSize.height;
        }
        if (containerSize.width > screenSize.width)
        {
            containerSize.width = screenSize.width;
        }
        
        container.setLocation((screenSize.width - containerSize.width) / 2,
                              (screenSize.height - containerSize.height) / 3);
    }
    
    //================================================================================
    
    public void setWaitCursor()
    {
        // Applies only to this frame; child components that set their own cursor keep it.
        Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
        this.setCursor(hourglassCursor);
    }
    
    public void setNormalCursor()
    {
        Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        this.setCursor(normalCursor);
    }

    /**
     * Setting busy replaces any previous saved map. Clearing restores every saved cursor and drops
     * the map, so a second clear does nothing.
     */
    private void setSourceImportBusyCursor(boolean busy)
    {
        if (busy)
        {
            sourceImportCursors = new IdentityHashMap<>();
            setSourceImportBusyCursor(this, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        else if (sourceImportCursors != null)
        {
            // A saved null puts the component back to inheriting its parent's cursor, rather than
            // fixing in place the cursor it showed.
            sourceImportCursors.forEach(Component::setCursor);
            sourceImportCursors = null;
        }
    }

    /**
     * Walks the whole component tree under the given root, saving and replacing each cursor. Only
     * components present when the import starts are recorded.
     */
    private void setSourceImportBusyCursor(Component component, Cursor cursor)
    {
        // isCursorSet tells an explicit cursor from an inherited one, so only explicit cursors are
        // saved and put back as themselves.
        sourceImportCursors.put(component, component.isCursorSet() ? component.getCursor() : null);
        component.setCursor(cursor);
        if (component instanceof Container container)
        {
            for (Component child : container.getComponents())
                setSourceImportBusyCursor(child, cursor);
        }
    }
    
    //================================================================================
    // The 2 lists managed by the GUI
    
    //--------------------------------------------------------------------------------
    // SOURCE > LIST
    
    /**
     * Get the source strings listed in jList1.
     * 
     * @return contents of the source list; does not return null
     */
    public List<String> getSourceList()
    {
        // Returns a new list each time, so callers may change it without affecting the displayed
        // model.
        List<String> theList = new ArrayList<>();
        ListModel<String> model = jList1.getModel();

        for (int i = 0; i < model.getSize(); i++)
        {
            theList.add(model.getElementAt(i));
        }
        
        return theList;
    }

    /**
     * Set the source strings listed in jList1.
     * 
     * @param theList List of strings to display in jList1.
     */
    public void setSourceList(List<String> theList)
    {
        // A fresh model replaces the old one, which also clears any selection, and the count label
        // and dependent buttons are then updated from the new size.
        DefaultListModel<String> model = new DefaultListModel<>();
        ListIterator<String> iterator = theList.listIterator();

        while (iterator.hasNext())
        {
            model.addElement(iterator.next());
        }
        
        this.jList1.setModel(model);
        setSourceListLength(theList.size());
    }

    /**
     * One invalid source word and the units in it that the validator did not recognise.
     */
    private record SourceExample(String word, List<String> invalidUnits)
    { }

    /**
     * Result of checking a batch of source words: the full list, the words that passed, how many
     * failed, up to five examples, the distinct unrecognised units from well-formed words, and
     * whether every failing word was well formed.
     */
    private record SourceReport(List<String> words, List<String> validWords, int invalidCount,
                                List<SourceExample> examples, List<String> invalidUnits,
                                boolean wellFormed)
    {
        /**
         * Checks each word once with the validator. Valid words are collected, and failing words
         * are counted, with the first five kept as examples. With seven failing words,
         * invalidCount is 7 and examples holds five.
         */
        static SourceReport validate(List<String> words, Criteria.SourceValidator validator)
        {
            int invalid = 0;
            List<String> valid = new ArrayList<>();
            List<SourceExample> examples = new ArrayList<>();
            LinkedHashSet<String> allInvalid = new LinkedHashSet<>();
            boolean wellFormed = true;
            for (String word : words)
            {
                // Lets an interrupted background import stop between words; the
                // CancellationException reaches done() wrapped in an ExecutionException.
                if (Thread.currentThread().isInterrupted())
                    throw new CancellationException();
                List<String> unknown = validator.invalidUnits(word);
                if (unknown.isEmpty())
                {
                    valid.add(word);
                    continue;
                }
                // Units are only collected from well-formed words. A single malformed word clears
                // wellFormed, and that removes the Add units choice from the dialog.
                if (TextUnits.wellFormed(word))
                    allInvalid.addAll(unknown);
                else
                    wellFormed = false;
                invalid++;
                if (examples.size() < 5)
                    examples.add(new SourceExample(word, unknown));
            }
            // The lists are copied into immutable ones so that the report cannot change after
            // validation.
            return new SourceReport(words, List.copyOf(valid), invalid,
                                    List.copyOf(examples), List.copyOf(allInvalid),
                                    wellFormed);
        }
    }

    /**
     * Returns true to load the file and false to skip it. A null warning means there is no
     * mismatch. With matching presets the choices are Switch, Continue and Skip file, and Switch
     * is the default. Without presets only Continue and Skip file are offered, and Skip is the
     * default.
     */
    static boolean resolveLanguageWarning(Component owner, App app, AppGUI frame,
                                          App.LanguageWarning warning)
    {
        if (warning == null)
            return true;
        List<String> systems = app.writingSystemsForLanguage(warning.detectedLanguage());
        String text = "<html><body style='width: 300px'>File: "
                      + htmlFileName(warning.fileName())
                      + "<br>Detected language: <b>"
                      + html(warning.detectedLanguage())
                      + "</b><br>Selected writing system: "
                      + html(warning.selectedLanguage())
                      + "<br><br>Detection is approximate, especially for short word lists."
                      + (systems.isEmpty() ? "<br>No matching writing-system preset is available." : "")
                      + "</body></html>";
        // The number of options decides how choice indices map: the last index is always Skip
        // file, and index 1 is Continue only when presets exist.
        Object[] options = systems.isEmpty()
                ? new Object[] {"Continue", "Skip file"}
                : new Object[] {"Switch", "Continue", "Skip file"};
        int choice = JOptionPane.showOptionDialog(owner, LineSpacing.html(text),
                                                  "Language Mismatch", JOptionPane.DEFAULT_OPTION,
                                                  JOptionPane.WARNING_MESSAGE, null, options,
                                                  systems.isEmpty() ? options[options.length - 1]
                                                                    : options[0]);
        // Closing the dialog returns -1 and is treated as Skip file.
        if (choice < 0 || choice == options.length - 1)
            return false;
        // Continue: without presets it is index 0, and this test returns true for it. For example,
        // no presets and Continue gives 0, which is neither negative nor the last index 1, so the
        // empty-presets test loads the file.
        if (systems.isEmpty() || choice == 1)
            return true;
        // One matching preset is used directly, and several are offered in a chooser. Cancelling
        // the chooser gives null and the file is skipped; otherwise the result of the switch
        // decides.
        String selected = systems.size() == 1 ? systems.getFirst()
                : (String) JOptionPane.showInputDialog(owner, "Choose the writing system to use:",
                        "Select Writing System", JOptionPane.QUESTION_MESSAGE, null,
                        systems.toArray(), systems.getFirst());
        return selected != null && app.switchWritingSystem(frame, selected);
    }

    private static String html(String value)
    {
        // "&" is replaced first so that the entities added by the later replacements are not
        // escaped a second time. For example, "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Escapes a name one code point at a time and inserts a line break every 32 code points, so
     * long names wrap inside a fixed-width dialog. Surrogate pairs are never split.
     */
    private static String htmlFileName(String name)
    {
        StringBuilder wrapped = new StringBuilder();
        int column = 0;
        int offset = 0;

        while (offset < name.length())
        {
            int cp = name.codePointAt(offset);
            offset += Character.charCount(cp);
            // column counts the code points already on the current line. The 33rd code point finds
            // 32, gets a break before it, and restarts the count at 1 for itself.
            if (column++ == 32)
            {
                wrapped.append("<br>");
                column = 1;
            }
            wrapped.append(html(new String(Character.toChars(cp))));
        }

        return wrapped.toString();
    }

    private static String htmlExample(String value)
    {
        // Counts and cuts by code point so that supplementary characters are not split.
        int count = value.codePointCount(0, value.length());
        // Anything longer than 160 code points is cut to 160 and followed by "…". After wrapping,
        // a 200-code-point value gives five full lines of 32 with the ellipsis alone on a sixth.
        if (count > 160)
            value = value.substring(0, value.offsetByCodePoints(0, 160)) + "…";
        return htmlFileName(value);
    }

    private String limitedPresetNotice()
    {
        // Gives an empty string when the current preset is complete. Otherwise it gives an HTML
        // fragment, starting with two line breaks, meant to be appended inside an existing <html>
        // body.
        UnitPreset preset = main.criteria.incompleteUnitPreset();
        if (preset == null)
            return "";
        return "<br><br>Preset <b>" + html(preset.name())
               + "</b> is a limited inventory.<br>It may not include every unit used"
               + " in the language.<br>Edit or import units in Criteria →"
               + " Writing System.";
    }

    /**
     * Returns true only when the source list was replaced. With invalid words, the dialog choices
     * map as follows: Ignore (0) loads every word. Skip rows (1) loads only the valid words. Add
     * units (2, offered only when wellFormed) extends the inventory and then loads every word.
     * Stop, closing the dialog, or index 2 when Add units is absent, leaves the list unchanged.
     */
    private boolean applySourceReport(SourceReport report)
    {
        List<String> words = report.words();
        if (report.invalidCount() > 0)
        {
            // Read-only, and every column reports String, so the custom String renderer installed
            // below is the one used for every cell.
            DefaultTableModel model = new DefaultTableModel(
                    new String[] {"Word", "Unrecognized units"}, 0)
            {
                @Override
                public boolean isCellEditable(int row, int column)
                {
                    return false;
                }

                @Override
                public Class<?> getColumnClass(int column)
                {
                    return String.class;
                }
            };
            // Each row shows the word and its unrecognised units joined with commas.
            for (SourceExample example : report.examples())
                model.addRow(new String[]
                {
                    example.word(), String.join(", ", example.invalidUnits())
                });
            JTable table = new JTable(model);
            // Configured by TableClipboard; AUTO_RESIZE_OFF lets the preferred widths set below
            // take effect, with horizontal scrolling when needed.
            TableClipboard.configure(table);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            table.setFillsViewportHeight(true);
            table.setDefaultRenderer(String.class, new javax.swing.table.DefaultTableCellRenderer()
            {
                @Override
                public java.awt.Component getTableCellRendererComponent(JTable source, Object value,
                                                                        boolean selected, boolean focused,
                                                                        int row, int column)
                {
                    // The base renderer sets the selection colours and text; the fonts, tooltip
                    // and orientation are then changed for the cell's own text.
                    super.getTableCellRendererComponent(source, value, selected, focused, row, column);
                    String text = value == null ? "" : value.toString();
                    GlyphFonts.render(this, text);
                    setToolTipText(text);
                    // The base direction found by Bidi sets the orientation, so a right-to-left
                    // word is drawn right-to-left and LEADING aligns it to the right edge.
                    setComponentOrientation(new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT)
                                                    .baseIsLeftToRight()
                            ? ComponentOrientation.LEFT_TO_RIGHT
                            : ComponentOrientation.RIGHT_TO_LEFT);
                    setHorizontalAlignment(SwingConstants.LEADING);
                    return this;
                }
            });
            main.displayText.register(table, false);
            // Each column starts at a floor of 150 or 200 pixels and grows to fit the widest cell.
            // Only the first 200 code points of each value are measured, plus 24 pixels of
            // padding, and the total is capped at 2,000. A cell measuring 300 pixels gives the
            // column a width of 324.
            for (int column = 0; column < table.getColumnCount(); column++)
            {
                int width = column == 0 ? 150 : 200;
                for (int row = 0; row < table.getRowCount(); row++)
                {
                    String value = (String) table.getValueAt(row, column);
                    int end = value.offsetByCodePoints(0,
                            Math.min(200, value.codePointCount(0, value.length())));
                    width = Math.max(width, table.getFontMetrics(table.getFont())
                            .stringWidth(value.substring(0, end)) + 24);
                }
                table.getColumnModel().getColumn(column)
                     .setPreferredWidth(Math.min(2_000, width));
            }
            JScrollPane scroll = new JScrollPane(table);
            // The height is the row count times the row height plus 45, clamped to 90–180. Five
            // rows of 16 pixels give 125; a single row gives the minimum of 90.
            scroll.setPreferredSize(new Dimension(360,
                    Math.min(180, Math.max(90, table.getRowHeight()
                                               * report.examples().size() + 45))));
            JPanel content = new JPanel(new BorderLayout(0, 8));
            content.add(new JLabel(LineSpacing.html("<html>" + report.invalidCount()
                    + " source word(s) contain units<br>outside the selected writing-system"
                    + " inventory.<br>The table shows up to five examples."
                    + limitedPresetNotice() + "</html>")), BorderLayout.NORTH);
            content.add(scroll, BorderLayout.CENTER);
            // The wording follows the inventory type: letter inventories get a custom alphabet,
            // while unit lists get a custom unit list, and with that the n-gram statistics are
            // cleared.
            String addDescription = main.criteria.usesLetterInventory()
                    ? "Add units creates a custom alphabet and loads all"
                      + " words."
                    : "Add units creates a custom unit list and loads all"
                      + " words.<br>Existing n-gram statistics will be"
                      + " cleared.";
            content.add(new JLabel(LineSpacing.html("<html>Ignore loads the whole file,"
                    + " including invalid rows.<br>Skip rows loads only valid words.<br>"
                    + (report.wellFormed() ? addDescription + "<br>" : "")
                    + "Stop keeps the current source list.</html>")), BorderLayout.SOUTH);
            Object[] options = report.wellFormed()
                    ? new Object[] {"Ignore", "Skip rows", "Add units", "Stop"}
                    : new Object[] {"Ignore", "Skip rows", "Stop"};
            int choice = JOptionPane.showOptionDialog(this, content, "Invalid Source Words",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                    options, options[0]);
            // Skip rows changes only which words are committed below; the inventory is left alone.
            if (choice == 1)
                words = report.validWords();
            else if (report.wellFormed() && choice == 2)
            {
                // If the user cancels the classification, nothing is loaded and the method returns
                // false.
                if (!addSourceUnits(report.invalidUnits()))
                    return false;
            }
            else if (choice != 0)
                return false;
        }

        // The source list is replaced, the longest source length is recomputed, and that length
        // becomes the criteria's maximum number of letters to change.
        setSourceList(words);
        calcMaxSourceStringLength();
        main.criteria.setMaxNumberOfLettersToChange(main.gMaxSourceStringLength);
        if (cGUI != null)
            cGUI.updateAllJComboBoxes();
        return true;
    }

    /**
     * Adds the given units to the active inventory and returns false only when the user cancels
     * the classification. A letter inventory gets each unit appended as a vowel or a consonant; a
     * unit list gets the units added at the end, with duplicates dropped.
     */
    private boolean addSourceUnits(List<String> units)
    {
        Criteria criteria = main.criteria;
        if (criteria.usesLetterInventory())
        {
            Map<String, SourceUnitClassification.Kind> kinds =
                    SourceUnitClassification.classify(units);
            // Units the classifier marks as ambiguous or unknown have to be classified by hand
            // before anything is changed.
            List<String> unresolved = units.stream().filter(candidate ->
            {
                SourceUnitClassification.Kind kind = kinds.get(candidate);
                return kind == SourceUnitClassification.Kind.AMBIGUOUS
                       || kind == SourceUnitClassification.Kind.UNKNOWN;
            }).toList();
            if (!unresolved.isEmpty() && !chooseSourceUnitClasses(unresolved, kinds))
                return false;
            StringBuilder vowels = new StringBuilder(criteria.getSourceVowels());
            StringBuilder consonants = new StringBuilder(criteria.getSourceConsonants());
            // Units are appended in their original order. Every unit not classified as VOWEL,
            // including one with no classification, goes to the consonants.
            for (String unit : units)
            {
                if (kinds.get(unit) == SourceUnitClassification.Kind.VOWEL)
                    vowels.append(unit);
                else
                    consonants.append(unit);
            }
            criteria.setCustomAlphabetView(consonants.toString(), vowels.toString());
        }
        else
        {
            // A LinkedHashSet keeps the existing units first, in their order, and skips new units
            // that are already present.
            LinkedHashSet<String> expanded = new LinkedHashSet<>();
            if (criteria.getCharacterList() != null)
                expanded.addAll(criteria.getCharacterList());
            expanded.addAll(units);
            criteria.setCharacterUnits(List.copyOf(expanded), "Custom units",
                                       UnitImport.Format.ONE_UNIT_PER_LINE);
        }
        // When the criteria window exists, it updates from the criteria itself, label included;
        // otherwise only the footer label is refreshed here.
        if (cGUI != null)
            cGUI.syncWritingSystemFromCriteria();
        else
            setActiveScript(criteria.writingSystemName());
        return true;
    }

    /**
     * Asks the user to mark each unit as Vowel or Consonant, and writes the answers into kinds,
     * the caller's map. Returns true only after OK with every row classified. Cancel or closing
     * the dialog returns false and writes nothing.
     */
    private boolean chooseSourceUnitClasses(List<String> units,
                                            Map<String, SourceUnitClassification.Kind> kinds)
    {
        DefaultTableModel model = new DefaultTableModel(new String[] {"Unit", "Class"}, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                // Only the Class column can be edited, through the combo box editor installed
                // below.
                return column == 1;
            }
        };
        units.forEach(unit -> model.addRow(new String[] {unit, "Choose…"}));
        JTable table = new JTable(model);
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(
                new JComboBox<>(new String[] {"Choose…", "Vowel", "Consonant"})));
        main.displayText.register(table, false);
        table.setDefaultRenderer(Object.class, new javax.swing.table.DefaultTableCellRenderer()
        {
            @Override
            public java.awt.Component getTableCellRendererComponent(
                    JTable source, Object value, boolean selected,
                    boolean focused, int row, int column)
            {
                super.getTableCellRendererComponent(source, value, selected,
                                                    focused, row, column);
                // Only the unit column needs glyph-aware fonts; the Class column shows plain
                // choice labels.
                if (column == 0 && value != null)
                    GlyphFonts.render(this, value.toString());
                return this;
            }
        });
        JScrollPane scroll = new JScrollPane(table);
        // The height is the row count times the row height plus 30, clamped to 90–240.
        scroll.setPreferredSize(new Dimension(350,
                Math.min(240, Math.max(90, units.size() * table.getRowHeight() + 30))));
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.add(new JLabel(LineSpacing.html("<html>These units have no single classification in the built-in"
                + " alphabets.<br>Choose Vowel or Consonant for each unit.</html>")),
                    BorderLayout.NORTH);
        content.add(scroll, BorderLayout.CENTER);
        // Shows the same panel again until the user either classifies every unit or cancels; the
        // choices made so far stay in the table between rounds.
        while (true)
        {
            int answer = JOptionPane.showConfirmDialog(this, content, "Classify Units",
                                                       JOptionPane.OK_CANCEL_OPTION,
                                                       JOptionPane.QUESTION_MESSAGE);
            if (answer != JOptionPane.OK_OPTION)
                return false;
            // A choice still open in the combo editor is committed first, otherwise the check
            // below would still read "Choose…".
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
            boolean complete = true;
            for (int row = 0; row < model.getRowCount(); row++)
            {
                if ("Choose…".equals(model.getValueAt(row, 1)))
                {
                    complete = false;
                    break;
                }
            }
            if (complete)
            {
                for (int row = 0; row < model.getRowCount(); row++)
                {
                    kinds.put((String) model.getValueAt(row, 0),
                              "Vowel".equals(model.getValueAt(row, 1))
                                      ? SourceUnitClassification.Kind.VOWEL
                                      : SourceUnitClassification.Kind.CONSONANT);
                }
                return true;
            }
            JOptionPane.showMessageDialog(this, "Choose a class for every unit.",
                                          "Classify Units", JOptionPane.WARNING_MESSAGE);
        }
    }

    boolean applyValidatedSource(List<String> words)
    {
        // Validates and applies a word list on the calling thread, with the same dialogs as a file
        // import but without a worker or busy cursor.
        return applySourceReport(SourceReport.validate(words, main.criteria.sourceValidator()));
    }

    /**
     * Show the number of source strings and update the dependent controls.
     * 
     * @param len number of source strings in jList1.
     */
    public void setSourceListLength(int len)
    {
        // Clear and Exclude follow whether the list is empty. The two Generate menu items set here
        // are then overridden by checkIfGeneratingIsPossible, which has the final say.
        this.jLabel6.setText(Integer.toString(len));
        if (len > 0)
        {
            this.jButton1.setEnabled(true); // Source > Clear
            this.jButton4.setEnabled(true); // Source > Exclude
            this.jMenuItem10.setEnabled(true); // Generate
            this.jMenuItem12.setEnabled(true); // Generate All
        }
        else
        {
            this.jButton1.setEnabled(false); // Source > Clear
            this.jButton4.setEnabled(false); // Source > Exclude
            this.jMenuItem10.setEnabled(false); // Generate
            this.jMenuItem12.setEnabled(false); // Generate All
        }
        // Remove also depends on the selection, which the new count may have changed.
        updateRemoveButtonState();
        
        // Keep generate button enabling/disabling in sync
        checkIfGeneratingIsPossible();
    }
    
    //--------------------------------------------------------------------------------
    // RESULTS > LIST
    
    /**
     * Get the pseudo strings listed in jList2.
     * 
     * @return contents of the pseudoword list; does not return null
     */
    public List<String> getPseudoWordList()
    {
        // Returns a new list each time; failure entries and unavailable rows are included as
        // shown.
        List<String> theList = new ArrayList<>();
        ListModel<String> model = jList2.getModel();

        for (int i = 0; i < model.getSize(); i++)
        {
            theList.add(model.getElementAt(i));
        }
        
        return theList;
    }

    /**
     * A point-in-time copy of the nonword list and of its unavailable-row indices; both are
     * immutable copies, so later edits to the list do not change it.
     */
    record PseudowordSnapshot(List<String> words, Set<Integer> unavailableRows)
    { }

    /**
     * Nonwords passed to the statistics window, and how many unavailable rows were left out.
     */
    private record SimilarityInput(List<String> words, int ignoredCount)
    { }

    PseudowordSnapshot pseudowordSnapshot()
    {
        // Both copies are taken together, so the indices match the words in the snapshot.
        return new PseudowordSnapshot(List.copyOf(getPseudoWordList()),
                                      Set.copyOf(unavailablePseudowordRows));
    }

    /**
     * Leaves out the unavailable rows. Five words with unavailable rows {1, 3} give three words
     * and an ignoredCount of 2.
     */
    private SimilarityInput pseudowordsForStatistics()
    {
        List<String> all = getPseudoWordList();
        List<String> words = new ArrayList<>();
        for (int index = 0; index < all.size(); index++)
        {
            if (!unavailablePseudowordRows.contains(index))
                words.add(all.get(index));
        }
        return new SimilarityInput(List.copyOf(words), all.size() - words.size());
    }

    
    /**
     * Set the pseudo strings listed in jList2.
     * 
     * @param theList List of strings to display in jList2.
     */
    public void setPseudoWordList(List<String> theList)
    {
        // Callers of this overload mark no row as unavailable.
        setPseudoWordList(theList, Set.of());
    }

    void setPseudoWordList(List<String> theList, Set<Integer> unavailableRows)
    {
        DefaultListModel<String> model = new DefaultListModel<>();
        ListIterator<String> iterator = theList.listIterator();

        while (iterator.hasNext())
        {
            model.addElement(iterator.next());
        }
        
        // Must be replaced before the length update below, because that update passes filtered
        // targets to an open statistics window, and the filter reads these indices.
        unavailablePseudowordRows = Set.copyOf(unavailableRows);
        this.jList2.setModel(model);        
        setPseudoWordListLength(theList.size());
    }
    
    /**
     * Show the number of pseudo strings in jList2 and update the dependent
     * controls.
     * 
     * @param len number of pseudo strings in jList2.
     */
    public void setPseudoWordListLength(int len)
    {
        // Refreshes everything that depends on the nonword list: the count label, the Remove
        // Failures button, the statistics button, an open statistics window, and Clear, Save and
        // Save As.
        this.jLabel7.setText(Integer.toString(len));
        refreshRemoveFailuresButton();
        // Statistics also need editing to be allowed, which keeps the button off during generation
        // and imports.
        similarityStatsButton.setEnabled(sourceEditingEnabled && len > 0);
        if (similarityStatsGUI != null && similarityStatsGUI.isDisplayable())
        {
            SimilarityInput snapshot = pseudowordsForStatistics();
            similarityStatsGUI.setTargets(snapshot.words(),
                                          snapshot.ignoredCount());
        }
        if (len > 0)
        {
            this.jButton2.setEnabled(true); // Result > Clear
            this.jButton7.setEnabled(true); // Result > Save
            this.jMenuItem2.setEnabled(true); // Save As
        }
        else
        {
            this.jButton2.setEnabled(false); // Result > Clear
            this.jButton7.setEnabled(false); // Result > Save
            this.jMenuItem2.setEnabled(false); // Save As
        }
    }
    
    /**
     * Calculate the length of the longest element in jList1. Store the result in
     App.gMaxSourceStringLength.
     */
    public void calcMaxSourceStringLength()
    {
        // The maximum is reset first, so the result reflects only the current list and not words
        // removed earlier.
        int len = jList1.getModel().getSize();
        
        main.resetMaxSourceStringLength();
        for (int n = 0; n < len; n++)
        {
            String elemStr = (String)jList1.getModel().getElementAt(n);
            main.setMaxSourceStringLength(elemStr);
        }
    }
    
    //================================================================================
    
    public void setNowGenerating(boolean running)
    {
        // Clears any text a previous run drew on the progress bar.
        jProgressBar1.setStringPainted(false);
        jProgressBar1.setString(null);
        // The other methods read jButton8's "Stop" label as the sign that generation is running,
        // so the text set here is state as well as display.
        if (running)
        {
            jButton8.setText("Stop");
            jProgressBar1.setVisible(true);
            mySetButtonEnabled(false);
        }
        else
        {
            jButton8.setText("Start");
            jProgressBar1.setVisible(false);
            jProgressBar1.setIndeterminate(false);
            mySetButtonEnabled(true);
            // Recounting both lists re-disables the buttons that mySetButtonEnabled(true) just
            // switched on for an empty list.
            setSourceListLength(getSourceList().size());
            setPseudoWordListLength(getPseudoWordList().size());
        }
        
        jMenuItem1.setEnabled(!running); // Open
        jMenuItem2.setEnabled(!running && !getPseudoWordList().isEmpty()); // Save As
        jMenuItem10.setEnabled(!running && !getSourceList().isEmpty()); // Start
        jMenuItem12.setEnabled(!running && !getSourceList().isEmpty()); // Generate All
        // mPreferences is null on macOS, where Settings comes from the application menu.
        if (mPreferences != null)
            mPreferences.setEnabled(!running);
    }
    
    public final void mySetButtonEnabled(boolean status)
    {
        // Recorded first, because refreshRemoveFailuresButton, updateRemoveButtonState and the
        // lexicon checks below all read it.
        sourceEditingEnabled = status;
        refreshRemoveFailuresButton();
        // Forwarded so the criteria window cannot be edited while the main window is locked.
        if (cGUI != null)
            cGUI.setEditingEnabled(status);
        
        // These are set without regard to whether the lists are empty; callers that enable follow
        // up with setSourceListLength or setPseudoWordListLength to correct that.
        jButton1.setEnabled(status); // Source > Clear
        jButton2.setEnabled(status); // Result > Clear
        jButton3.setEnabled(status); // Source > Add File
        jButton4.setEnabled(status); // Source > Exclude
        updateRemoveButtonState();
        
        jButton6.setEnabled(status); // Source > Add
        jButton7.setEnabled(status); // Result > Save
        similarityStatsButton.setEnabled(status && jList2.getModel().getSize() > 0);
        jButton9.setEnabled(status); // Criteria

        jTFinput.setEnabled(status); // Source > String

        if (orthographicGUI != null)
            orthographicGUI.refreshLexiconImportAvailability();
        refreshLexiconMenuAvailability();

        // The main jButton8 enable state depends on other things, as well.
        // TO DO: enable/disable all controls, too, while the app is generating.
        checkIfGeneratingIsPossible();
    }

    private void updateRemoveButtonState()
    {
        // Remove needs editing to be allowed and at least one selected source row.
        jButton5.setEnabled(sourceEditingEnabled && !jList1.isSelectionEmpty());
    }
    
    public void setGeneratingStatus(int n, int max)
    {
        // The maximum is set before the value, so a value above the old maximum is not clamped.
        jProgressBar1.setMaximum(max);
        jProgressBar1.setValue(n);
    }

    void showAttemptLimitWarning(int limit, int affected, List<String> examples)
    {
        StringBuilder message = new StringBuilder();
        // %,d adds the default locale's grouping separators, and the noun follows the count. With
        // limit 100000 and affected 1 this gives "Maximum attempts: 100,000" and "Affected source
        // string: 1".
        message.append(String.format("Maximum attempts: %,d%nAffected source %s: %,d%n",
                                     limit, affected == 1 ? "string" : "strings",
                                     affected));
        message.append("\nNo nonword was found for these strings.\n"
                       + "Some possible candidates may not have been checked.\n");
        if (!examples.isEmpty())
        {
            message.append("\nExamples:\n");
            for (String example : examples)
            {
                // Examples longer than 40 code points are cut there and followed by "…".
                String text = example.codePointCount(0, example.length()) <= 40
                        ? example
                        : example.substring(0, example.offsetByCodePoints(0, 40)) + "…";
                message.append("• ").append(text).append('\n');
            }
        }
        message.append("\nIncrease Maximum attempts in Settings → Generating,\n"
                       + "or relax the generation criteria.");
        JOptionPane.showMessageDialog(this, LineSpacing.message(message.toString()),
                                      "Maximum Attempts Reached",
                                      JOptionPane.WARNING_MESSAGE);
    }
    
    void setGeneratingAllStatus(int completedSources, int sourceCount)
    {
        jProgressBar1.setIndeterminate(false);
        // The maximum is at least 1, so a run with no sources still has a valid range.
        jProgressBar1.setMaximum(Math.max(1, sourceCount));
        jProgressBar1.setValue(completedSources);
    }

    //================================================================================
    
    public void handleExitMenuItem()
    {
        // Saves the preferences and ends the JVM with no further prompt; the window-closing path
        // asks for confirmation before calling this.
        main.preferences.save();
        System.exit(0);    
    }
    
    public void handlePreferencesMenuItem()
    {
        // Settings are refused while an import or generation is under way.
        if (!canLoadSourceFiles())
            return;
        handleShowPreferenceDialog();  
    }
        
    public void handleLoadSource()
    {
        if (!canLoadSourceFiles())
            return;
        // Afterwards the Generate controls are re-evaluated and focus moves to the start button.
        main.cmdLoadSource(this);
        checkIfGeneratingIsPossible();
        jButton8.requestFocus();
    }
    
    void refreshLexiconMenuAvailability()
    {
        // Offered under the same conditions as criteria import; any open statistics window also
        // refreshes its own lexicon import controls.
        loadLexiconMenuItem.setEnabled(canOfferCriteriaImport());
        for (Window window : main.windows.windows())
            if (window instanceof SimilarityStatsWindow stats && stats.isDisplayable())
                stats.refreshLexiconImportAvailability();
    }

    private void handleLoadLexicon()
    {
        if (!canOfferCriteriaImport())
            return;
        // Returns null when the user cancels the chooser, and then nothing happens.
        File selected = main.criteria.chooseLexiconFile(this);
        if (selected != null)
            loadLexiconFromFileMenu(selected);
    }

    /**
     * Loads a lexicon through the criteria window, creating that window without showing it if
     * needed. The one-element array lets the callback store the imported identity, which a lambda
     * could not assign to a local. The window opens on the lexicon's tab only if an identity was
     * reported.
     */
    boolean loadLexiconFromFileMenu(File file)
    {
        if (file == null || !canOfferCriteriaImport())
            return false;
        if (cGUI == null || !cGUI.isDisplayable())
            cGUI = new CriteriaGUI(this, main);
        CriteriaGUI window = cGUI;
        Object[] imported = {null};
        return window.loadLexiconFiles(List.of(file), this, identity -> imported[0] = identity, () ->
        {
            if (imported[0] == null)
                return;
            window.showLexiconsTab(imported[0]);
            window.setExtendedState(window.getExtendedState() & ~JFrame.ICONIFIED);
            window.setVisible(true);
            window.toFront();
        });
    }

    boolean canLoadSourceFiles()
    {
        // Source files may load only when no source or criteria import is running, the start
        // button does not say Stop, and the generate thread is absent or finished.
        return !sourceImportRunning
                && !isCriteriaImportRunning()
                && !jButton8.getText().equals("Stop")
                && (main.gGenerateThread == null || !main.gGenerateThread.isAlive());
    }

    boolean canOfferCriteriaImport()
    {
        // Unlike canLoadSourceFiles, this also needs editing to be allowed but does not look at
        // the generate thread.
        return sourceEditingEnabled
                && !sourceImportRunning
                && !isCriteriaImportRunning()
                && !jButton8.getText().equals("Stop");
    }

    boolean isSourceImportRunning()
    {
        return sourceImportRunning;
    }

    boolean isCriteriaImportRunning()
    {
        // False while no criteria window exists.
        return cGUI != null && cGUI.isFileImportRunning();
    }

    boolean hasInvalidCriteria()
    {
        // False while no criteria window exists, so invalid settings only block generation once
        // that window has reported them.
        return cGUI != null && cGUI.hasInvalidSettings();
    }

    /**
     * Starts a background import and returns true if it started, not whether words were loaded.
     * The controls are locked and the busy cursor shown at once. The worker reads each file,
     * settles its language warning, and validates the accepted words. done() applies the report
     * through the invalid-words dialog and always unlocks the controls and restores the cursors.
     */
    boolean loadSourceFiles(List<File> files)
    {
        if (files.isEmpty() || !canLoadSourceFiles())
            return false;

        // The caller may reuse its collection after initiating the
        // import; a snapshot lets this operation continue safely in
        // the background.
        List<File> inputs = List.copyOf(files);

        // Remember the source path immediately. The loaded list is committed
        // only after validation.
        main.gCurrentPath = inputs.getLast().getPath();
        // Set before the controls are locked, so canLoadSourceFiles and the other checks refuse
        // further work straight away.
        sourceImportRunning = true;
        setSourceImportBusyCursor(true);
        mySetButtonEnabled(false);
        jMenuItem1.setEnabled(false); // Open
        jMenuItem2.setEnabled(false); // Save As
        jMenuItem10.setEnabled(false); // Start
        jMenuItem12.setEnabled(false); // Generate All
        if (mPreferences != null)
            mPreferences.setEnabled(false);

        new SwingWorker<SourceReport, Void>()
        {
            // Combined across every accepted file and stored on main only if the report is
            // applied.
            private InputEncoding importedEncoding = InputEncoding.NONE;

            @Override
            protected SourceReport doInBackground() throws Exception
            {
                List<String> words = new ArrayList<>();
                boolean accepted = false;
                for (File file : inputs)
                {
                    List<String> fileWords;
                    InputEncoding detected;
                    // The scope records the encoding found while reading this one file;
                    // try-with-resources closes it before the next file is read.
                    try (TextEncoding.Scope input = TextEncoding.track())
                    {
                        fileWords = main.readSourceFiles(AppGUI.this, List.of(file));
                        detected = input.encoding();
                    }
                    // Fetched again for each file, so a writing-system switch made while settling
                    // an earlier file's warning applies to the files after it.
                    String selectedLanguage = SwingTasks.call(main::selectedLanguageForDetection);
                    App.LanguageWarning warning =
                            main.detectLanguageMismatch(file.getName(), selectedLanguage,
                                                        fileWords);
                    // Skipping a file drops its words and leaves its encoding out of the combined
                    // value.
                    if (warning != null && !SwingTasks.call(() -> resolveLanguageWarning(
                            AppGUI.this, main, AppGUI.this, warning)))
                        continue;
                    words.addAll(fileWords);
                    importedEncoding = importedEncoding.merge(detected);
                    accepted = true;
                }
                // Null when every file was skipped; done() then leaves the source list unchanged.
                if (!accepted)
                    return null;
                // Taken after all warnings are settled, so validation uses the writing system as
                // it stands after any switch.
                Criteria.SourceValidator validator =
                        SwingTasks.call(main.criteria::sourceValidator);
                return SourceReport.validate(words, validator);
            }

            @Override
            protected void done()
            {
                try
                {
                    SourceReport loaded = get();
                    // The encoding is recorded only when the user's choice actually replaced the
                    // list.
                    if (loaded != null && applySourceReport(loaded))
                        main.sourceInputEncoding = importedEncoding;
                }
                catch (CancellationException e)
                {
                    App.LOGGER.log(Level.FINE, "Source import cancelled", e);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    App.LOGGER.log(Level.WARNING, "Source import interrupted", e);
                }
                catch (ExecutionException e)
                {
                    // A cancellation raised inside doInBackground arrives wrapped, and is logged
                    // at the same level as a direct one.
                    if (e.getCause() instanceof CancellationException)
                        App.LOGGER.log(Level.FINE, "Source import cancelled",
                                       e.getCause());
                    else
                        App.LOGGER.log(Level.SEVERE, "Unable to load source files",
                                       e.getCause());
                }
                finally
                {
                    // Cleared before the controls are refreshed, because
                    // refreshRemoveFailuresButton and checkIfGeneratingIsPossible read it.
                    sourceImportRunning = false;
                    try
                    {
                        mySetButtonEnabled(true);
                        setSourceListLength(getSourceList().size());
                        setPseudoWordListLength(getPseudoWordList().size());
                        // Open is switched back on here because neither mySetButtonEnabled nor the
                        // length methods touch it.
                        jMenuItem1.setEnabled(true);
                        if (mPreferences != null)
                            mPreferences.setEnabled(true);
                    }
                    finally
                    {
                        // The inner finally restores the cursors even if a control refresh throws.
                        setSourceImportBusyCursor(false);
                    }
                }
            }
        }.execute();
        return true;
    }
    
    public void handleSavePseudowords()
    {
        main.cmdSaveFile(this);
    }
    
    public void handleShowPreferenceDialog()
    {
        // Create/show the preferences GUI window.
        if (pGUI == null)
            pGUI = new PreferencesGUI(this, main, true);
        EventQueue.invokeLater(() -> pGUI.setVisible(true));
    }

    void handleCreateFrequencyList()
    {
        // Rebuilt if it has been disposed; clearing the ICONIFIED bit un-minimises it before it
        // comes to the front.
        if (corpusGUI == null || !corpusGUI.isDisplayable())
            corpusGUI = new CorpusGUI(this, main);
        corpusGUI.setExtendedState(corpusGUI.getExtendedState() & ~Frame.ICONIFIED);
        corpusGUI.setVisible(true);
        corpusGUI.toFront();
    }

    void handleOrthographicSimilarity()
    {
        // Refused while a criteria import runs; the user is told to wait.
        if (isCriteriaImportRunning())
        {
            JOptionPane.showMessageDialog(this,
                    "Wait for the criteria import to finish before opening this utility.",
                    "String Orthographic Similarity",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (orthographicGUI == null || !orthographicGUI.isDisplayable())
            orthographicGUI = new OrthographicSimilarityDialog(this, main);
        orthographicGUI.setExtendedState(orthographicGUI.getExtendedState() & ~Frame.ICONIFIED);
        orthographicGUI.setVisible(true);
        orthographicGUI.toFront();
    }

    void handleUnitSimilarity()
    {
        // The menu item only exists with full functionality, and this check repeats that condition
        // for any other caller.
        if (!Pseudo.FULL_FUNCTIONALITY)
            return;
        if (unitSimilarityGUI == null || !unitSimilarityGUI.isDisplayable())
            unitSimilarityGUI = new UnitSimilarityWindow(this, main);
        unitSimilarityGUI.setExtendedState(unitSimilarityGUI.getExtendedState() & ~Frame.ICONIFIED);
        unitSimilarityGUI.setVisible(true);
        unitSimilarityGUI.toFront();
    }

    void handleStringSimilarity()
    {
        // Guarded in the same way as handleUnitSimilarity.
        if (!Pseudo.FULL_FUNCTIONALITY)
            return;
        if (stringSimilarityGUI == null || !stringSimilarityGUI.isDisplayable())
            stringSimilarityGUI = new StringSimilarityWindow(this, main);
        stringSimilarityGUI.setExtendedState(stringSimilarityGUI.getExtendedState() & ~Frame.ICONIFIED);
        stringSimilarityGUI.setVisible(true);
        stringSimilarityGUI.toFront();
    }

    private void installSimilarityDoubleClick(JList<String> list)
    {
        list.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                // Acts only on a left double-click, and only while the orthographic window is
                // showing.
                if (event.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(event)
                    || orthographicGUI == null || !orthographicGUI.isShowing())
                    return;
                // locationToIndex returns the nearest row even for a click below the last item, so
                // the cell-bounds test keeps clicks on empty space from picking a word.
                int index = list.locationToIndex(event.getPoint());
                if (index >= 0 && list.getCellBounds(index, index).contains(event.getPoint()))
                    orthographicGUI.setString(list.getModel().getElementAt(index));
            }
        });
    }

    void handleSimilarityStats()
    {
        // Nothing opens for an empty nonword list.
        if (getPseudoWordList().isEmpty())
            return;
        if (similarityStatsGUI == null || !similarityStatsGUI.isDisplayable())
        {
            similarityStatsGUI = new SimilarityStatsWindow(this, main);
            // A new window starts with the lexicon selected in an open orthographic window.
            if (orthographicGUI != null && orthographicGUI.isShowing())
                similarityStatsGUI.selectLexicon(orthographicGUI.selectedLexiconIdentity());
        }
        // Targets are refreshed on every call, so an existing window gets the current nonwords
        // without unavailable rows.
        SimilarityInput snapshot = pseudowordsForStatistics();
        similarityStatsGUI.setTargets(snapshot.words(), snapshot.ignoredCount());
        similarityStatsGUI.setExtendedState(similarityStatsGUI.getExtendedState()
                                            & ~Frame.ICONIFIED);
        similarityStatsGUI.setVisible(true);
        similarityStatsGUI.toFront();
    }
    
    public void handleShowAboutDialog()
    {
        // Create/show the about dialog. Obtain required information for it
        // from App.
        if (aboutDlg == null)
            aboutDlg = new AboutDialog(main, this, false);
        // Created once and shown from a later event, like the Settings window.
        EventQueue.invokeLater(() -> aboutDlg.setVisible(true));
    }

    public void handleStartGenerating()
    {
        // Blocked during any import. Invalid criteria block only starting, never stopping, so a
        // running generation can always be halted.
        if (sourceImportRunning || isCriteriaImportRunning()
            || (hasInvalidCriteria() && !jButton8.getText().equals("Stop")))
            return;
        // Can the user press the enter key to start/stop generating?
        if (getRootPane().getDefaultButton() != this.jButton8)
            this.getRootPane().setDefaultButton(jButton8);
        
        // Stopping only raises the thread's flag; the window returns to Start once the thread
        // reports through setNowGenerating.
        if (this.jButton8.getText().equals("Stop"))
        {
            // Stop the thread. The thread will notify this instance when it
            // has stopped.
            main.gGenerateThread.stopGenerating = true;
        }
        else
        {
            // Generate an array of alternate pseudo-words for the source list.
            main.cmdGenerate(this);
        }
    }

    private void handleStartGeneratingAll()
    {
        // Same guard and toggle as handleStartGenerating, but a start runs cmdGenerateAll.
        if (sourceImportRunning || isCriteriaImportRunning()
            || (hasInvalidCriteria() && !jButton8.getText().equals("Stop")))
            return;
        // Can the user press the enter key to start/stop generating?
        if (getRootPane().getDefaultButton() != this.jButton8)
            this.getRootPane().setDefaultButton(jButton8);
        
        if (this.jButton8.getText().equals("Stop"))
        {
            // Stop the thread. The thread will notify this instance when it
            // has stopped.
            main.gGenerateThread.stopGenerating = true;
        }
        else
        {
            // Generate an array of all possible pseudo-words for the source list.
            main.cmdGenerateAll(this);
        }
    }
    
    /**
     * Enable the generating controls only when generating is possible.
     */
    public void checkIfGeneratingIsPossible()
    {
        // While running, the start button must stay usable as Stop, and the menu items are
        // switched off so a second run cannot be started.
        if (jButton8.getText().equals("Stop"))
        {
            jButton8.setEnabled(true);
            jMenuItem10.setEnabled(false); // Start
            jMenuItem12.setEnabled(false); // Generate All
            return;
        }

        // Imports and invalid criteria disable every generate control before the inventory is
        // looked at.
        if (sourceImportRunning || isCriteriaImportRunning() || hasInvalidCriteria())
        {
            jButton8.setEnabled(false);
            jMenuItem10.setEnabled(false);
            jMenuItem12.setEnabled(false);
            return;
        }

        Criteria criteria = main.getCriteria();
        boolean ableToGenerate = true;
        // Deletion and transposition only rearrange or drop existing units, so they need no unit
        // pool; every other method draws new units from one.
        boolean needsPool = criteria.getCreationMethod() != CreationType.DELETION
                            && criteria.getCreationMethod() != CreationType.TRANSPOSITION;

        // Verify that each generated unit is available. Letter-based
        // conditional substitutions derive their replacement only from the
        // original unit; they need no standalone inventory.
        if (!needsPool)
        {
            ableToGenerate = true;
        }
        else if (criteria.usesLetterInventory())
        {
            // A class-preserving substitution with a letter inventory takes its replacement from
            // the original unit; any other letter-based method needs a non-empty alphabet.
            if (criteria.getCreationMethod() == CreationType.SUBSTITUTION
                && criteria.preservesSubstitutionClass())
                ableToGenerate = true;
            else
                ableToGenerate = !main.getAlphabet().isEmpty();
        }
        else
        {
            // Unit-list criteria need at least one unit in the character list.
            if (criteria.getCharacterList() == null
                || criteria.getCharacterList().isEmpty())
                ableToGenerate = false;
        }

        // Set the Generate button to enabled only when it's possible to generate.
               
        // TO DO: rule out generating when the number of unique source words is < 1.
        if (!ableToGenerate)
        {
            if (jButton8.isEnabled())
                this.jButton8.setEnabled(false);
        }
        else  // ableToGenerate = true
        {
            if (!jButton8.isEnabled())
                this.jButton8.setEnabled(true);
        }
        // An empty source list switches the button off even when the inventory allows generating.
        int len = getSourceList().size();
        if (ableToGenerate && this.jButton8.isEnabled()
            && !this.jButton8.getText().equals("Stop"))
        {
            if (len > 0)
            {
                // Can the user press the enter key to start generating?
                if (getRootPane().getDefaultButton() != this.jButton8)
                    getRootPane().setDefaultButton(jButton8);
            }
            else // Disable because there is no source string available.
            {
                this.jButton8.setEnabled(false);
            }
        }
        // Both menu items follow the button's final state.
        jMenuItem10.setEnabled(this.jButton8.isEnabled()); // Start
        jMenuItem12.setEnabled(this.jButton8.isEnabled()); // Generate All
    }
    
    //================================================================================
    // Generated by Netbeans editor
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Creates every component, links buttons and menu items to the handlers below, and builds
        // GroupLayouts for the source panel, the nonword panel and the content pane. The
        // constructor then changes this structure: it inserts menu items and wraps jPanel2 in a
        // JLayer.
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jList1 = new javax.swing.JList<>();
        jButton1 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jTFinput = new javax.swing.JTextField();
        jButton6 = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jList2 = new javax.swing.JList<>();
        jButton2 = new javax.swing.JButton();
        jButton7 = new javax.swing.JButton();
        similarityStatsButton = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jButton8 = new javax.swing.JButton();
        jButton9 = new javax.swing.JButton();
        jLabel8 = new javax.swing.JLabel();
        activeScriptLabel = new javax.swing.JLabel();
        jProgressBar1 = new javax.swing.JProgressBar();
        footerSpacer = new javax.swing.JPanel();
        footerSpacer.setOpaque(false);
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        jMenuItem3 = new javax.swing.JMenuItem();
        jMenuItem4 = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        jMenuItem5 = new javax.swing.JMenuItem();
        jMenuItem6 = new javax.swing.JMenuItem();
        jMenuItem7 = new javax.swing.JMenuItem();
        jMenuItem8 = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        jMenuItem10 = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        jMenuItem12 = new javax.swing.JMenuItem();
        jMenu4 = new javax.swing.JMenu();
        jMenuItem9 = new javax.swing.JMenuItem();

        // Closing the window does nothing by itself; formWindowClosing asks the user and exits
        // only on Quit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Pseudo");
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Source:"));

        // Multiple selection lets Remove delete several rows at once.
        jList1.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(jList1);

        jButton1.setText("Clear");
        jButton1.setToolTipText("Clear source list");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton3.setText("Add File");
        jButton3.setToolTipText("Add strings from a file to the Source. Please note that the file needs to be in plain text format");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setText("Exclude");
        jButton4.setToolTipText("Remove items from the Source list that are in a file");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jButton5.setText("Remove");
        jButton5.setToolTipText("Remove selected items from the source list");
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        // The escaped trailing space separates "Items:" from the count label.
        jLabel1.setText("Items:\u0020");

        jLabel2.setText("String");

        jTFinput.setToolTipText("Enter a string");
        jTFinput.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTFinputKeyTyped(evt);
            }
        });

        jButton6.setText("Add");
        jButton6.setToolTipText("Add string to the Source list");
        jButton6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel2)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jTFinput))
                        .addComponent(jScrollPane1, 159, 159, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel6)))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jButton1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButton3))
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                            .addComponent(jButton6)
                            .addGap(16, 16, 16)))
                        .addComponent(jButton4)
                    .addComponent(jButton5))
                .addContainerGap())
        );
        // The button column is bottom-aligned with the list column, so Add lines up with the entry
        // field at the bottom of the panel.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jButton1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButton6)
                        .addGap(2, 2, 2))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jScrollPane1, 150, 263, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel1)
                            .addComponent(jLabel6))
                        .addGap(17, 17, 17)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(jTFinput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("Nonwords:"));

        jScrollPane2.setViewportView(jList2);

        jButton2.setText("Clear");
        jButton2.setToolTipText("Remove all generated nonwords");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton7.setText("Save");
        jButton7.setToolTipText("Save nonwords to a text file");
        jButton7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton7ActionPerformed(evt);
            }
        });

        jLabel3.setText("Items:\u0020");

        similarityStatsButton.setText("Orthographic Similarity Stats");
        similarityStatsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                similarityStatsButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jButton7)
                            .addComponent(jButton2)))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel7))
                    .addComponent(similarityStatsButton))
                .addContainerGap())
        );
        // The statistics button sits under the count row, which is where the Remove Failures
        // overlay aligns to jLabel3.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton7))
                    .addComponent(jScrollPane2, 150, 266, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jLabel7))
                .addGap(17, 17, 17)
                .addComponent(similarityStatsButton)
                .addContainerGap())
        );

        jButton8.setText("Start");
        jButton8.setToolTipText("Generate nonwords");
        jButton8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton8ActionPerformed(evt);
            }
        });

        jButton9.setText("Criteria");
        jButton9.setToolTipText("Set constraints for generating nonwords");
        jButton9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton9ActionPerformed(evt);
            }
        });

        jLabel8.setFont(new java.awt.Font("Geneva", 0, 11)); // NOI18N
        jLabel8.setText("Version:");

        activeScriptLabel.setText("Active writing system: English");
        activeScriptLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        activeScriptLabel.setToolTipText("Change the active language or script in the Criteria window, on the Writing System tab.");

        jMenu1.setText("File");
        jMenu1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenu1ActionPerformed(evt);
            }
        });

        jMenuItem1.setText("Open Source File...");
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenuItem2.setText("Save Pseudowords As...");
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem2);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Edit");

        jMenuItem3.setText("Undo");
        jMenu2.add(jMenuItem3);

        jMenuItem4.setText("Redo");
        jMenu2.add(jMenuItem4);
        jMenu2.add(jSeparator1);

        jMenuItem5.setText("Cut");
        jMenu2.add(jMenuItem5);

        jMenuItem6.setText("Copy");
        jMenu2.add(jMenuItem6);

        jMenuItem7.setText("Paste");
        jMenu2.add(jMenuItem7);

        jMenuItem8.setText("Delete");
        jMenu2.add(jMenuItem8);

        jMenuBar1.add(jMenu2);

        jMenu3.setText("Generate");

        jMenuItem10.setText("Start");
        jMenuItem10.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem10ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem10);
        jMenu3.add(jSeparator2);

        jMenuItem12.setText("Generate All Nonwords");
        jMenuItem12.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem12ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem12);

        jMenuBar1.add(jMenu3);

        jMenu4.setText("Help");

        jMenuItem9.setText("Help...");
        jMenu4.add(jMenuItem9);

        jMenuBar1.add(jMenu4);

        setJMenuBar(jMenuBar1);

        // jPanel2 is placed here and is later swapped out of this layout for nonwordCountLayer by
        // the constructor.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The footer row spans the full width under the panels and the column holding the start
        // button, the criteria button and the progress bar.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addGap(20)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(14)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(14)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(jButton8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButton9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jLabel8)
                    .addGap(12)
                    .addComponent(activeScriptLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(12)
                    .addComponent(footerSpacer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            .addGap(20)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGap(12)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addGap(14)
                    .addComponent(jButton8)
                    .addGap(6)
                    .addComponent(jButton9)
                    .addGap(18)
                    .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
            .addGap(12)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(jLabel8)
                .addComponent(activeScriptLabel)
                .addComponent(footerSpacer, 1, 1, 1))
            .addGap(12)
        );

        // The constructor packs again once its menus and labels are added.
        pack();
    }//GEN-END:initComponents

    private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed
        // Save As saves in the same way as the panel's Save button.
        handleSavePseudowords();
    }//GEN-LAST:event_jMenuItem2ActionPerformed

    /**
     * Registered on the File menu but does nothing.
     */
    private void jMenu1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenu1ActionPerformed
    }//GEN-LAST:event_jMenu1ActionPerformed

    private void jMenuItem10ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem10ActionPerformed
        // The Start menu item behaves exactly like the start button, Stop included.
        handleStartGenerating();
    }//GEN-LAST:event_jMenuItem10ActionPerformed

    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        // Open Source File goes through the same guard as Add File.
        handleLoadSource();
    }//GEN-LAST:event_jMenuItem1ActionPerformed

    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
        // Exclusion is handled entirely by App.
        main.cmdExcludeFromSource(this);
    }//GEN-LAST:event_jButton4ActionPerformed

    private void jButton9ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton9ActionPerformed
        // The Criteria button opens the shared criteria window.
        handleShowCriteriaWindow();
    }//GEN-LAST:event_jButton9ActionPerformed

    public void handleShowCriteriaWindow()
    {
        // Ignored while editing is locked. The window is created once here, whereas the lexicon
        // path rebuilds it if it is no longer displayable.
        if (!sourceEditingEnabled)
            return;
        if (cGUI == null)
            cGUI = new CriteriaGUI(this,main);
        cGUI.setVisible(true);
        cGUI.toFront();
    }

    private void similarityStatsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_similarityStatsButtonActionPerformed
        // Opens or refreshes the statistics window.
        handleSimilarityStats();
    }//GEN-LAST:event_similarityStatsButtonActionPerformed

    private void jButton7ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton7ActionPerformed
        // Same action as the Save As menu item.
        handleSavePseudowords();
    }//GEN-LAST:event_jButton7ActionPerformed

    /**
     * Typing makes Add the default button, so Enter adds the typed string.
     */
    private void jTFinputKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTFinputKeyTyped
        // Can the user press the enter key to add a string to jList1?
        if (getRootPane().getDefaultButton() != this.jButton6)
            this.getRootPane().setDefaultButton(jButton6);
    }//GEN-LAST:event_jTFinputKeyTyped

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        // Add File uses the same path as Open Source File.
        handleLoadSource();
    }//GEN-LAST:event_jButton3ActionPerformed

    private void jButton8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton8ActionPerformed
        // Start and Stop share this handler; the button's label decides which happens.
        handleStartGenerating();

    }//GEN-LAST:event_jButton8ActionPerformed

    /**
     * Removes the selected rows from the highest index down, so each removal leaves the lower
     * indices still to be removed where they were. For a selection [1, 3], row 3 goes first and
     * then row 1. Afterwards the count, the maximum length and the criteria combos are refreshed.
     */
    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        int [] indices = jList1.getSelectedIndices();
        if (indices.length > 0)
        {
            DefaultListModel<String> model = (DefaultListModel<String>) jList1.getModel();
        
            for (int i = indices.length - 1; i >= 0; i--)
            {
                model.removeElementAt(indices[i]);
            }
            setSourceListLength(jList1.getModel().getSize());
            calcMaxSourceStringLength();
            if (cGUI != null)
                cGUI.updateAllJComboBoxes();
        }
    }//GEN-LAST:event_jButton5ActionPerformed

    /**
     * Clearing the nonwords also resets their recorded encoding and the unavailable-row indices,
     * which would otherwise point at rows that no longer exist.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
            DefaultListModel<String> model = (DefaultListModel<String>) jList2.getModel();
            model.removeAllElements();
            main.nonwordInputEncoding = InputEncoding.NONE;
            unavailablePseudowordRows = Set.of();
            setPseudoWordListLength(0);
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * Clearing the source also resets its recorded encoding and the longest-source length, and
     * refreshes the criteria combos that depend on that length.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
            DefaultListModel<String> model = (DefaultListModel<String>) jList1.getModel();
            model.removeAllElements();
            main.sourceInputEncoding = InputEncoding.NONE;
            setSourceListLength(0);
            main.resetMaxSourceStringLength();
            cGUI = getCriteriaGUI();
            if (cGUI!=null)
            cGUI.updateAllJComboBoxes();
    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * The entry is normalised first; an empty result is ignored. A word with units outside the
     * inventory is rejected with a dialog and is not added. When the list is empty, the recorded
     * source encoding is reset, because the typed word did not come from a file.
     */
    private void jButton6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton6ActionPerformed
        String word = TextFiles.normalizeWord(jTFinput.getText());
        if (!word.equals("")) {
            List<String> invalid = main.criteria.invalidSourceUnits(word);
            if (!invalid.isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        LineSpacing.html("<html><body style='width: 300px'>The word contains units outside the selected"
                                + " writing-system inventory:<br>"
                                + htmlExample(String.join(", ", invalid))
                                + limitedPresetNotice()
                                + "<br><br>Select a matching writing system and letter"
                                + " case, or change the word.</body></html>"),
                        "Invalid Source Word", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Add contents of jTF_Input to jList1/Source.
            if (jList1.getModel().getSize()==0)
                main.sourceInputEncoding = InputEncoding.NONE;

            ((DefaultListModel) jList1.getModel()).addElement(word);
            // The longest length is updated from the single new word instead of being recomputed
            // over the whole list.
            main.setMaxSourceStringLength(word);
            cGUI = getCriteriaGUI();
            if (cGUI!=null)
            cGUI.updateAllJComboBoxes();
            setSourceListLength(jList1.getModel().getSize());
        }
    }//GEN-LAST:event_jButton6ActionPerformed

    private void jMenuItem12ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem12ActionPerformed
        // Generate All Nonwords starts or stops through the same checks as Start.
        handleStartGeneratingAll();
    }//GEN-LAST:event_jMenuItem12ActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        Object[] options = {"Quit","Cancel"};
        // Quit is the default option. Only Quit exits; Cancel or closing the prompt leaves the
        // window open, because the frame's close operation does nothing.
        int choice = JOptionPane.showOptionDialog(this,"Quit Pseudo?","",JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
        switch (choice)
        {
            case 0:
                handleExitMenuItem();
        }
    }//GEN-LAST:event_formWindowClosing
        
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel activeScriptLabel;
    private javax.swing.JPanel footerSpacer;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton6;
    private javax.swing.JButton jButton7;
    /**
     * Its "Start"/"Stop" text is read across this class as the generation-in-progress flag.
     */
    private javax.swing.JButton jButton8;
    private javax.swing.JButton jButton9;
    /**
     * Enabled only with editing allowed and at least one nonword listed.
     */
    private javax.swing.JButton similarityStatsButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    /**
     * Source strings; its model is always a DefaultListModel, which the handlers cast to.
     */
    private javax.swing.JList<String> jList1;
    /**
     * Generated nonwords, with failure entries in angle brackets; row positions match
     * unavailablePseudowordRows.
     */
    private javax.swing.JList<String> jList2;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenu jMenu4;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem10;
    private javax.swing.JMenuItem jMenuItem12;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem3;
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JMenuItem jMenuItem5;
    private javax.swing.JMenuItem jMenuItem6;
    private javax.swing.JMenuItem jMenuItem7;
    private javax.swing.JMenuItem jMenuItem8;
    private javax.swing.JMenuItem jMenuItem9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JTextField jTFinput;
    // End of variables declaration//GEN-END:variables
    
    JMenuItem mExit;
    
    /**
     * Null on macOS, where About comes from the application menu.
     */
    JMenuItem mAbout;
    /**
     * Null on macOS, which is why every use checks it first.
     */
    JMenuItem mPreferences;


}
