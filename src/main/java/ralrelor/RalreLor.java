package ralrelor;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class RalreLor extends JFrame {
  
  static final String VERSION = "1.9";
  
  public static void main(String[] args) {
    new RalreLor().createGUI();  
  }
  
  /** 
   * Create the GUI and show it.
   */
  private void createGUI() {
    try {
      // Cross-platform look and feel. If it cannot be set, answering Yes to the dialog ends the
      // program. Any other answer carries on with the default look and feel.
      UIManager.setLookAndFeel(
        UIManager.getCrossPlatformLookAndFeelClassName());
    } catch(Exception e) {
      if(JOptionPane.showConfirmDialog(null,
        "The thing we have to do to make it work on Macs has failed.  Are you using a Mac?",
        "Please answer the question",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
      System.exit(0);
    }
    //Create and set up the content pane.
    UserInterface newContentPane = new UserInterface();
    newContentPane.setOpaque(true); //content panes must be opaque
    this.setContentPane(newContentPane);

    //Display the window.
    this.setDefaultCloseOperation(EXIT_ON_CLOSE);
    this.pack();
    this.setVisible(true);
  }
}
