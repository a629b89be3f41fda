/*
 * A dialog panel for editing one traffic-rule address expression: any address, a single IP, a
 * start–end range, or an address with a prefix length. Four radio buttons in one group pick the
 * kind. Each handler records the kind in addrExprs.ExprType and enables only the matching fields.
 * clauseTextUpdated parses clauseText into addrExprs and loads the fields. validateContents checks
 * the fields for the current kind, and updateClauseText copies them into addrExprs and has the
 * parser format clauseText. create must run first, since those methods use the fields createPanel
 * builds.
 */
package net.talvomex.cpe.plugins;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.talvomex.util.DottedNumericValue;
import net.talvomex.util.IPAddressDocument;
import net.talvomex.util.MaxUnsignedIntDocument;

public class TrAddressEditor extends TrClauseEditor
{
    /**
     * Input used only when the single-address kind is chosen.
     */
    private JTextField singleIpAddress;
    /**
     * Start and end inputs, used only for the range kind.
     */
    private JTextField startRange;
    private JTextField endRange;

    /**
     * Address and prefix-length inputs, used only for the mask kind.
     */
    private JTextField ipAddress;
    private JTextField ipMask;

    private JLabel slashLabel;
    private JLabel dashLabel;

    //Address panels.
    private JPanel ipPanel;
    private JPanel rngPanel;
    private JPanel maskPanel;

    //Actions.
    private Action anyAction;
    private Action singleIpAction;
    private Action ipRangeAction;
    private Action ipMaskAction;

    //Radio buttons.
    private JRadioButton anyButton;
    private JRadioButton singleButton;
    private JRadioButton rngButton;
    private JRadioButton maskButton;

    /**
     * Converts between clauseText and the kind-plus-values form held in addrExprs.
     */
    private TrafficRuleParser trParser;

    /**
     * Holds the selected kind and up to two string values; clauseTextUpdated replaces the whole
     * object with the parser's result.
     */
    private TrParsedAddrExpr addrExprs;

    /**
    * Class constructor.
    */
    public TrAddressEditor()
    {
        // editorTitle and resources are not declared here and are used as inherited from
        // TrClauseEditor.
        this.editorTitle = resources.getString("label.addressEditorTitle");

        trParser = new TrafficRuleParser();

        addrExprs = new TrParsedAddrExpr();
    }

    public void createPanel()
    {
        GridBagLayout gridBag = new GridBagLayout();
        this.setLayout(gridBag);
        GridBagConstraints constraints = new GridBagConstraints();
        // One column where each component fills its cell; only gridy changes as rows are added
        // below.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.EAST;

        anyAction = new AbstractAction(resources.getString("label.anyButton"))
        {
            public void actionPerformed(ActionEvent e)
            {
                handleAny();
            }
        };

        this.anyButton = new JRadioButton(this.anyAction);
        // Any starts selected; the other buttons start unselected.
        this.anyButton.setSelected(true);

        this.singleIpAction = new AbstractAction(resources.getString("label.ipAddressButton"))
        {
            public void actionPerformed(ActionEvent e)
            {
                handleSingle();
            }
        };

        this.singleButton = new JRadioButton(this.singleIpAction);

        this.singleIpAddress = new JTextField(15);
        // Each field gets its own document instance, because a Swing Document holds one field's
        // text and a shared one would make fields mirror each other.
        IPAddressDocument singleIpAddrDoc = new IPAddressDocument();
        singleIpAddress.setDocument(singleIpAddrDoc);

        this.ipPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        ipPanel.add(this.singleIpAddress);

        this.ipRangeAction = new AbstractAction(resources.getString("label.ipRangeButton"))
        {
            public void actionPerformed(ActionEvent e)
            {
                handleRange();
            }
        };

        this.rngButton = new JRadioButton(this.ipRangeAction);

        this.startRange = new JTextField(15);
        IPAddressDocument startAddrDoc = new IPAddressDocument();
        startRange.setDocument(startAddrDoc);

        this.dashLabel = new JLabel("-");

        this.endRange = new JTextField(15);
        IPAddressDocument endAddrDoc = new IPAddressDocument();
        endRange.setDocument(endAddrDoc);

        this.rngPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        rngPanel.add(this.startRange);
        rngPanel.add(this.dashLabel);
        rngPanel.add(this.endRange);

        this.ipMaskAction = new AbstractAction(resources.getString("label.ipMaskButton"))
        {
            public void actionPerformed(ActionEvent e)
            {
                handleMask();
            }
        };

        this.maskButton = new JRadioButton(this.ipMaskAction);

        this.ipAddress = new JTextField(15);
        IPAddressDocument ipAddrDoc = new IPAddressDocument();
        ipAddress.setDocument(ipAddrDoc);

        this.slashLabel = new JLabel("/");

        this.ipMask = new JTextField(5);
        // The prefix-length field uses a document built with the limit 32, the same bit count as
        // an IPv4 address.
        MaxUnsignedIntDocument ipMaskDoc = new MaxUnsignedIntDocument(32);
        ipMask.setDocument(ipMaskDoc);

        this.maskPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        maskPanel.add(this.ipAddress);
        maskPanel.add(this.slashLabel);
        maskPanel.add(this.ipMask);

        // The group makes the four buttons mutually exclusive, so selecting one clears the rest;
        // the order they are added in does not affect layout.
        ButtonGroup group = new ButtonGroup();
        group.add(this.anyButton);
        group.add(this.rngButton);
        group.add(this.singleButton);
        group.add(this.maskButton);

        // Rows 1 to 7 alternate a button and its input panel; Any has no panel, so it is followed
        // directly by the single-address button.
        constraints.gridy = 1;
        gridBag.setConstraints(this.anyButton, constraints);
        this.add(this.anyButton);
        constraints.gridy = 2;
        gridBag.setConstraints(this.singleButton, constraints);
        this.add(this.singleButton);
        constraints.gridy = 3;
        gridBag.setConstraints(this.ipPanel, constraints);
        this.add(this.ipPanel);
        constraints.gridy = 4;
        gridBag.setConstraints(this.rngButton, constraints);
        this.add(this.rngButton);
        constraints.gridy = 5;
        gridBag.setConstraints(this.rngPanel, constraints);
        this.add(this.rngPanel);
        constraints.gridy = 6;
        gridBag.setConstraints(this.maskButton, constraints);
        this.add(this.maskButton);
        constraints.gridy = 7;
        gridBag.setConstraints(this.maskPanel, constraints);
        this.add(this.maskPanel);
    }

    /**
     * Each handler first records the kind, which updateClauseText and validateContents later
     * switch on, and then toggles the fields to match.
     */
    private void handleMask()
    {
        this.addrExprs.ExprType = TrafficRuleParser.EXPRMASK;
        enableMask();
    }

    /**
     * Both enabled and editable are set so inactive fields can neither be typed in nor look
     * active. Text in inactive fields is kept, so switching back shows the earlier input.
     */
    private void enableMask()
    {
        this.singleIpAddress.setEnabled(false);
        this.startRange.setEnabled(false);
        this.endRange.setEnabled(false);
        this.ipAddress.setEnabled(true);
        this.ipMask.setEnabled(true);

        this.singleIpAddress.setEditable(false);
        this.startRange.setEditable(false);
        this.endRange.setEditable(false);
        this.ipAddress.setEditable(true);
        this.ipMask.setEditable(true);
    }

    private void handleRange()
    {
        this.addrExprs.ExprType = TrafficRuleParser.EXPRRANGE;
        enableRange();
    }

    private void enableRange()
    {
        this.singleIpAddress.setEnabled(false);
        this.startRange.setEnabled(true);
        this.endRange.setEnabled(true);
        this.ipAddress.setEnabled(false);
        this.ipMask.setEnabled(false);

        this.singleIpAddress.setEditable(false);
        this.startRange.setEditable(true);
        this.endRange.setEditable(true);
        this.ipAddress.setEditable(false);
        this.ipMask.setEditable(false);
    }

    private void handleSingle()
    {
        this.addrExprs.ExprType = TrafficRuleParser.EXPRSINGLE;
        enableSingle();
    }

    private void enableSingle()
    {
        this.singleIpAddress.setEnabled(true);
        this.startRange.setEnabled(false);
        this.endRange.setEnabled(false);
        this.ipAddress.setEnabled(false);
        this.ipMask.setEnabled(false);

        this.singleIpAddress.setEditable(true);
        this.startRange.setEditable(false);
        this.endRange.setEditable(false);
        this.ipAddress.setEditable(false);
        this.ipMask.setEditable(false);
    }

    private void handleAny()
    {
        this.addrExprs.ExprType = TrafficRuleParser.EXPRANY;
        enableAny();
    }

    /**
     * Any uses no input, so all five fields are turned off.
     */
    private void enableAny()
    {
        this.singleIpAddress.setEnabled(false);
        this.startRange.setEnabled(false);
        this.endRange.setEnabled(false);
        this.ipAddress.setEnabled(false);
        this.ipMask.setEnabled(false);

        this.singleIpAddress.setEditable(false);
        this.startRange.setEditable(false);
        this.endRange.setEditable(false);
        this.ipAddress.setEditable(false);
        this.ipMask.setEditable(false);
    }

    /**
     * Builds the widgets; must be called before setting text or reading fields, since they are
     * null until createPanel runs.
     */
    public void create()
    {
        this.createPanel();
    }

    /**
    * Calls the parser to return the formatted address expression from
    * the dialog inputs.
    */
    protected void updateClauseText()
    {
        // Only the values the chosen kind uses are copied; any other value in addrExprs keeps what
        // it held before.
        switch (this.addrExprs.ExprType)
        {
            case TrafficRuleParser.EXPRSINGLE:
                this.addrExprs.val1 = this.singleIpAddress.getText();
                break;
            case TrafficRuleParser.EXPRRANGE:
                this.addrExprs.val1 = this.startRange.getText();
                this.addrExprs.val2 = this.endRange.getText();
                break;
            case TrafficRuleParser.EXPRMASK:
                this.addrExprs.val1 = this.ipAddress.getText();
                this.addrExprs.val2 = this.ipMask.getText();
                break;
            default:
                //Any address requires no values.
                break;
        }

        // The parser turns the kind and values into the expression text stored in clauseText.
        this.clauseText = this.trParser.getAddrExpr(this.addrExprs);
    }

    /**
    * The [clauseText] is parsed for an address expression and the dialog's
    * fields updated from the parsed values.
    */
    protected void clauseTextUpdated()
    {
        // The kind shown comes from the parsed text; a kind matching no case leaves buttons and
        // fields unchanged.
        this.addrExprs = this.trParser.parseAddressExpr(this.clauseText);
        switch (this.addrExprs.ExprType)
        {
            case TrafficRuleParser.EXPRANY:
                anyButton.setSelected(true);
                this.enableAny();
                break;

            case TrafficRuleParser.EXPRSINGLE:
                singleButton.setSelected(true);
                // Text is loaded before the fields are enabled; setText works on a non-editable
                // field, so the order would not block loading.
                this.singleIpAddress.setText(this.addrExprs.val1);
                this.enableSingle();
                break;

            case TrafficRuleParser.EXPRRANGE:
                rngButton.setSelected(true);
                this.startRange.setText(this.addrExprs.val1);
                this.endRange.setText(this.addrExprs.val2);
                this.enableRange();
                break;

            case TrafficRuleParser.EXPRMASK:
                maskButton.setSelected(true);
                this.ipAddress.setText(this.addrExprs.val1);
                this.ipMask.setText(this.addrExprs.val2);
                this.enableMask();

                break;
        }
    }

    /**
    * Parses the inputs to the dialog and determines if any combination of
    * inputs forms a valid address expression. Displays a message to the
    * user if the expression is incomplete.
    */
    protected boolean validateContents()
    {
        // bRet stays false unless the current kind's checks pass, so an unrecognised kind returns
        // false without showing a message.
        boolean bRet = false;
        String Msg = "";

        switch (this.addrExprs.ExprType)
        {
            case TrafficRuleParser.EXPRANY:
                bRet = true;
                break;
            case TrafficRuleParser.EXPRSINGLE:
                // Only emptiness is checked here; the field's document governs what characters it
                // holds.
                if (this.singleIpAddress.getText().length() > 0)
                    bRet = true;
                else
                    JOptionPane.showMessageDialog(null,
                                              resources.getString("error.msg.badSingleIpValue"),
                                              resources.getString("label.expressionError"),
                                              JOptionPane.ERROR_MESSAGE);

                break;
            case TrafficRuleParser.EXPRRANGE:
                boolean bStartValid = true;
                boolean bEndValid = true;
                boolean bRangeValid = true;

                // Empty ends are checked first, and only when both are present are they compared
                // as dotted numeric values. A start that compares greater than the end fails;
                // equal ends pass.
                if (this.startRange.getText().length() <= 0)
                {
                    bStartValid = false;
                    bRet = false;
                }
                if (this.endRange.getText().length() <= 0)
                {
                    bEndValid = false;
                    bRet = false;
                }
                if (bStartValid && bEndValid)
                {
                    DottedNumericValue start;
                    DottedNumericValue end;
                    start = new DottedNumericValue(this.startRange.getText());
                    end = new DottedNumericValue(this.endRange.getText());
                    if (start.compareTo(end) > 0)
                        bRangeValid = false;
                }

                // Only one message is chosen, in this order of precedence: both ends empty, start
                // empty, end empty, start after end.
                if (!bStartValid && !bEndValid)
                    Msg = resources.getString("error.msg.badStartEndRange");
                else if (!bStartValid)
                    Msg = resources.getString("error.msg.badStartRange");
                else if (!bEndValid)
                    Msg = resources.getString("error.msg.badEndRange");
                else if (!bRangeValid)
                    Msg = resources.getString("error.msg.badRange");

                // A non-empty message means failure and shows one modal error dialog; otherwise
                // the range is accepted.
                if (Msg.length() > 0)
                    JOptionPane.showMessageDialog(null,
                                              Msg,
                                              resources.getString("label.expressionError"),
                                              JOptionPane.ERROR_MESSAGE);
                else
                    bRet = true;
                break;

            case TrafficRuleParser.EXPRMASK:
                boolean bAddressValid = true;
                boolean bMaskValid = true;

                // The mask kind checks only that the address and prefix length are both non-empty.
                if (this.ipAddress.getText().length() <= 0)
                    bAddressValid = false;
                if (this.ipMask.getText().length() <= 0)
                    bMaskValid = false;

                if (!bAddressValid && !bMaskValid)
                    Msg = resources.getString("error.msg.badIpAddressMask");
                else if (!bAddressValid)
                    Msg = resources.getString("error.msg.badIpAddress");
                else if (!bMaskValid)
                    Msg = resources.getString("error.msg.badMask");

                if (Msg.length() > 0)
                    JOptionPane.showMessageDialog(null,
                                              Msg,
                                              resources.getString("label.expressionError"),
                                              JOptionPane.ERROR_MESSAGE);
                else
                    bRet = true;
                break;
            default:

        }

        return bRet;

    }
}
