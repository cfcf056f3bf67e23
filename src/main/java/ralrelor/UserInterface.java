/*
 * Swing panel that turns Z specification files into SAL output, either one file at a time or as a
 * three-file refinement, using a file chooser embedded in the panel instead of a dialog. A button
 * click sets status to a ChoiceIs step and shows the chooser. Each approved file goes through
 * fileChooserActionPerformed to filePicked, which switches on status to build, parse and translate
 * Specification objects. The refinement steps must run in order ABSTRACT, CONCRETE, GLUE, because
 * each later step reads the Specification stored in the shared refinement field by the step before
 * it.
 */
package ralrelor;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JOptionPane;

public class UserInterface extends javax.swing.JPanel {
    
  /**
   * Lower bound that getNumberAtLeast enforces when the user changes defaultLengthOfGiven.
   */
  static final int MIN_LENGTH_OF_GIVENS = 2;
  static final int DEFAULT_LENGTH_OF_GIVENS = 3;
  /**
   * Passed into every Specification built after a change, so a new value affects only files picked
   * later, not ones already parsed.
   */
  int defaultLengthOfGiven = DEFAULT_LENGTH_OF_GIVENS;
   
  /**
   * Clears only the five status labels; the version label and the cardinality label keep their
   * text.
   */
  private void clearAllLabels() {
    progressLabel.setText(null);
    refiningAbstractLabel.setText(null);
    refiningConcreteLabel.setText(null);
    refiningRetrieveLabel.setText(null);
    outputLabel.setText(null);
  }
  
  /**
   * Loops until the typed value is at least min. Text that is not a number becomes 0, and so does
   * cancelling, since a null answer also makes parseInt throw NumberFormatException. With min 2,
   * typing "x" or "1" asks again, while "5" returns 5. Cancel does not leave the loop.
   */
  private int getNumberAtLeast(int min, String prompt) {
    int result;
    do {
      String answer = JOptionPane.showInputDialog(prompt+" (at least "+min+")?");
      try {
        result = Integer.parseInt(answer);
      } catch(NumberFormatException e) {
        result = 0;
      }
    } while(result < min);
    return result;
  }
  
  /**
   * Refinement being built: created by the ABSTRACT step, extended by CONCRETE and GLUE, and set
   * back to null by the Refine button.
   */
  Refinement refinement = null;

  /**
   * Parent directory of the most recently picked file, set in filePicked and exposed through
   * home(); null until a file has been picked.
   */
  static File home = null;
  
  static File home() {
    return home;
  }
  
  /**
   * Steps that a chosen file can belong to, each carrying the prompt shown in progressLabel while
   * the chooser waits for that file.
   */
  private enum ChoiceIs {
    SINGLE("Please pick a file to translate into SAL"),
    ABSTRACT("Please pick the Abstract specification"),
    CONCRETE("Now please pick the Concrete specification"),
    GLUE("Now pick the Retrieve Relation please");
    
    String progressLabelText = null;
    
    String message() { return progressLabelText; }
    
    ChoiceIs(String message) {progressLabelText = message; }
  }

  /**
   * Tells filePicked which step the next chosen file belongs to. It stays null until one of the
   * buttons calls pickAFile.
   */
  ChoiceIs status = null;
  
  /**
   * status must be set before the chooser is shown, because the chooser's action listener
   * dispatches on it as soon as a file is approved.
   */
  void pickAFile(ChoiceIs choice) {
    status = choice;
    progressLabel.setText(choice.message());
    fileChooser.setVisible(true);
  }
  
  /**
   * Uses the file name up to its first dot as the base name for labels and output names, so
   * "spec.v2.tex" becomes "spec". It then runs the step that status names. The ABSTRACT and
   * CONCRETE steps end by calling pickAFile, which chains the next step.
   */
  void filePicked(File theFile) {
    String itsName = theFile.getName();
    home = theFile.getParentFile();
    // Strip the extension, if there is one
    int dot = itsName.indexOf('.');
    if(dot >= 0) {
      itsName = itsName.substring(0, dot);
    }
    try {
      switch(status) {
        case SINGLE : {
          // The name is refused when Context.existsFor reports it, and the chooser is hidden, so
          // the user must press the translate button again.
          if(Context.existsFor(itsName)) {
            fileChooser.setVisible(false);
            JOptionPane.showMessageDialog(null, "You cannot use a file called "+theFile.getName()
              +" because the translator might need to create a context called "+itsName
              +".sal which will be the name of your output file");           
            clearAllLabels();
          } else {
            // Build, then parse, then translate; translate runs only after the parse has returned
            // without a ZException.
            Specification specification = newSpecification(theFile);
            parseFromFile(specification,theFile);
            specification.translate();
            progressLabel.setText("Successful translation");
            outputLabel.setText(itsName+".SAL has been created");
          }
          break;
        }
      
        case ABSTRACT : {
          refiningAbstractLabel.setText("Abstract : "+itsName);
          // A new Refinement is created around the abstract Specification each time, which drops
          // anything left from an earlier run.
          refinement = new Refinement(newSpecification(theFile));
          // parseFromFile hides the chooser, and pickAFile on the next line shows it again for the
          // concrete file.
          parseFromFile(refinement.abstractSpec(),theFile);
          progressLabel.setText("Abstract file accepted");
          pickAFile(ChoiceIs.CONCRETE);
          break;
        }
        case CONCRETE : {
          // addSpecification must run before concreteSpec() is read on the parse line. The
          // concrete Specification is built extending the abstract one.
          refinement.addSpecification(newSpecificationExtending(theFile,refinement.abstractSpec()));
          refiningConcreteLabel.setText("Concrete : "+itsName);
          parseFromFile(refinement.concreteSpec(),theFile);
          progressLabel.setText("Concrete file accepted");
          pickAFile(ChoiceIs.GLUE);
          break;
        }
        case GLUE : {
          fileChooser.setVisible(false);
          // The retrieve relation Specification extends the concrete one, so this step depends on
          // CONCRETE having completed.
          refinement.addSpecification(newSpecificationExtending(theFile,refinement.concreteSpec()));
          refiningRetrieveLabel.setText("Retrieve Relation : "+itsName);
          // As in parseFromFile, the labels show failure and the error file name before reading,
          // so if readInRetrieveRelation or translate throws, the panel is left showing that text.
          // Success overwrites it.
          progressLabel.setText("Unsuccessful translation");
          outputLabel.setText(Lexer.errorFileFor(theFile).getName()+" has been created");
          refinement.readInRetrieveRelation();
          progressLabel.setText("Retrieve file accepted");
          outputLabel.setText(null);
          refinement.translate();
          progressLabel.setText("Refinement files created successfully");
          outputLabel.setText(itsName+"init.sal and "+itsName+"app_and_corr.sal created");
          break;
        }
      }
    } catch(ZException e) {
      displayErrorMessage(e.toString());
    } catch(SALException e) {
      displayErrorMessage(e.toString());
    } catch(RefineException e) {
      displayErrorMessage(e.toString());
    }
  }
  
  /**
   * Drops everything up to and including the first colon, so "ZException: bad schema" shows " bad
   * schema". With no colon, indexOf gives -1, the start becomes 0, and the whole text is shown.
   */
  private void displayErrorMessage(String message) {
    JOptionPane.showMessageDialog(this, message.substring(message.indexOf(':')+1));
  }
  
  
  /**
   * A null third argument marks a Specification that extends no other, unlike
   * newSpecificationExtending.
   */
  private Specification newSpecification(File source) {
    return new Specification(source,defaultLengthOfGiven,null);
  }
  
  /**
   * The failure text is set before readInZedSpec runs and is only partly cleared afterwards. If it
   * throws, progressLabel and outputLabel name the error file. On success, progressLabel still
   * reads "Unsuccessful translation" until the caller sets its own text.
   */
  private void parseFromFile(Specification specification,File fromFile) throws ZException {
    fileChooser.setVisible(false);
    progressLabel.setText("Unsuccessful translation");
    outputLabel.setText(Lexer.errorFileFor(fromFile).getName()+" has been created");
    specification.readInZedSpec();
    outputLabel.setText(null);
  }
  
  private Specification newSpecificationExtending(File source, Specification extending) {
    return new Specification(source,defaultLengthOfGiven,extending);
  }



  /**
   * Creates new form UserInterface
   */
  public UserInterface() {
    
    // Must come first, since every component field is null until initComponents creates it.
    initComponents();
    // Replaces the 700 by 600 preferred size that initComponents sets.
    setPreferredSize(new Dimension(700,700));
    showDefaultLenthOfGivens
      .setText("The default cardinality of basic types is "+defaultLengthOfGiven);
    // The chooser stays hidden until a button calls pickAFile.
    fileChooser.setVisible(false);
    versionLabel.setText("Version "+RalreLor.VERSION);
    // Wipes the placeholder texts that initComponents puts into the status labels.
    clearAllLabels();
  
  }
  
  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
  private void initComponents() {

    fileChooser = new javax.swing.JFileChooser();
    translateOneButton = new javax.swing.JButton();
    progressLabel = new javax.swing.JLabel();
    finishNowButton = new javax.swing.JButton();
    versionLabel = new javax.swing.JLabel();
    showDefaultLenthOfGivens = new javax.swing.JLabel();
    defaultLenghtOfEnumsButton = new javax.swing.JButton();
    refineButton = new javax.swing.JButton();
    refiningAbstractLabel = new javax.swing.JLabel();
    refiningConcreteLabel = new javax.swing.JLabel();
    refiningRetrieveLabel = new javax.swing.JLabel();
    outputLabel = new javax.swing.JLabel();

    setPreferredSize(new java.awt.Dimension(700, 600));

    // One approve label serves every step, including the abstract, concrete and retrieve picks.
    fileChooser.setApproveButtonText("Translate");
    fileChooser.setApproveButtonToolTipText("Click to translate the file you have chosen");
    // The listener fires on both approve and cancel, and fileChooserActionPerformed tells them
    // apart by the action command.
    fileChooser.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            fileChooserActionPerformed(evt);
        }
    });

    translateOneButton.setBackground(new java.awt.Color(204, 204, 255));
    translateOneButton.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
    translateOneButton.setText("Translate Z into SAL");
    translateOneButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            translateOneButtonActionPerformed(evt);
        }
    });

    progressLabel.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
    progressLabel.setText("gibber gibber gibber gibber");

    finishNowButton.setBackground(new java.awt.Color(204, 204, 255));
    finishNowButton.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
    finishNowButton.setText("Finish");
    finishNowButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            finishNowButtonActionPerformed(evt);
        }
    });

    versionLabel.setText("Version ???");

    showDefaultLenthOfGivens.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
    showDefaultLenthOfGivens.setText("Default cardinality of basic types is ???");

    defaultLenghtOfEnumsButton.setBackground(new java.awt.Color(204, 255, 255));
    defaultLenghtOfEnumsButton.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
    defaultLenghtOfEnumsButton.setText("Change default cardinality of basic types");
    defaultLenghtOfEnumsButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            defaultLenghtOfEnumsButtonActionPerformed(evt);
        }
    });

    refineButton.setBackground(new java.awt.Color(204, 204, 255));
    refineButton.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
    refineButton.setText("Refine");
    refineButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            refineButtonActionPerformed(evt);
        }
    });

    refiningAbstractLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    refiningAbstractLabel.setText("Gibber gibber");

    refiningConcreteLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    refiningConcreteLabel.setText("Gibber gibber");

    refiningRetrieveLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    refiningRetrieveLabel.setText("Gibber gibber");

    outputLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
    outputLabel.setText("gibber gibber");

    // GroupLayout places the chooser inside the panel below the labels, with the Finish button and
    // version label under it.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addGap(24, 24, 24)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(progressLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 707, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(13, 13, 13)
                        .addComponent(versionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 68, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(finishNowButton, javax.swing.GroupLayout.PREFERRED_SIZE, 222, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(fileChooser, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 654, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(showDefaultLenthOfGivens, javax.swing.GroupLayout.PREFERRED_SIZE, 255, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(defaultLenghtOfEnumsButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(outputLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 222, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(translateOneButton, javax.swing.GroupLayout.PREFERRED_SIZE, 304, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(51, 51, 51)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(refiningConcreteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 222, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(refiningAbstractLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 222, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(refiningRetrieveLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 222, javax.swing.GroupLayout.PREFERRED_SIZE)))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(48, 48, 48)
                                .addComponent(refineButton, javax.swing.GroupLayout.PREFERRED_SIZE, 281, javax.swing.GroupLayout.PREFERRED_SIZE))))))
            .addContainerGap(74, Short.MAX_VALUE))
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addGap(25, 25, 25)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(showDefaultLenthOfGivens, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(defaultLenghtOfEnumsButton))
            .addGap(18, 18, 18)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(translateOneButton, javax.swing.GroupLayout.PREFERRED_SIZE, 62, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(refineButton, javax.swing.GroupLayout.PREFERRED_SIZE, 58, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(progressLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(outputLabel)
                .addComponent(refiningAbstractLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(refiningConcreteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(refiningRetrieveLabel)
            .addGap(18, 18, 18)
            .addComponent(fileChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 260, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(finishNowButton, javax.swing.GroupLayout.PREFERRED_SIZE, 61, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(versionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addGap(132, 132, 132))
    );

    // Makes the Translate and Refine buttons share one height, so the 62 and 58 preferred heights
    // no longer differ.
    layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {refineButton, translateOneButton});

  }// </editor-fold>                        

  private void translateOneButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                   
    clearAllLabels();
    pickAFile(UserInterface.ChoiceIs.SINGLE);
  }                                                  

  private void finishNowButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                
    System.exit(0);
  }                                               

  private void fileChooserActionPerformed(java.awt.event.ActionEvent evt) {                                            
    // A cancel, or an approve with nothing selected, hides the chooser and clears the labels.
    // status and refinement are left as they were.
    if(fileChooser.getSelectedFile() == null || evt.getActionCommand().equals(javax.swing.JFileChooser.CANCEL_SELECTION)) {
      fileChooser.setVisible(false);
      clearAllLabels();
    } else {
      File chosen = fileChooser.getSelectedFile();
      // Clears the selection before dispatching, so when the chooser is shown again for the next
      // refinement step it does not start with the previous file selected.
      fileChooser.setSelectedFile(null);
      filePicked(chosen);
    }
  }                                           

  private void defaultLenghtOfEnumsButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                   
    // The value is at least MIN_LENGTH_OF_GIVENS (2). It is used only by Specifications created
    // after this point.
    defaultLengthOfGiven = getNumberAtLeast(MIN_LENGTH_OF_GIVENS,"What is the default length of an enumeration");
    showDefaultLenthOfGivens.setText("The default length of Enumerations is "+defaultLengthOfGiven);
  }                                                  

  private void refineButtonActionPerformed(java.awt.event.ActionEvent evt) {                                             
    clearAllLabels();
    // Resets any earlier refinement before the abstract file is asked for.
    refinement = null;
    pickAFile(ChoiceIs.ABSTRACT);
  }                                            


  // Variables declaration - do not modify                     
  private javax.swing.JButton defaultLenghtOfEnumsButton;
  /**
   * Embedded chooser whose visibility is toggled with setVisible to show or hide it for each step.
   */
  private javax.swing.JFileChooser fileChooser;
  private javax.swing.JButton finishNowButton;
  private javax.swing.JLabel outputLabel;
  private javax.swing.JLabel progressLabel;
  private javax.swing.JButton refineButton;
  private javax.swing.JLabel refiningAbstractLabel;
  private javax.swing.JLabel refiningConcreteLabel;
  private javax.swing.JLabel refiningRetrieveLabel;
  private javax.swing.JLabel showDefaultLenthOfGivens;
  private javax.swing.JButton translateOneButton;
  private javax.swing.JLabel versionLabel;
  // End of variables declaration                   
}
