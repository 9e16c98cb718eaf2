/*
 * Builds the integration window: project inputs at the top, platform and component selection
 * panels with a log area in the centre, and a run button at the bottom. Choosing a directory
 * stores it in SDKHelper.mProjRootDir, calls SDKHelper.initXMLDocument and then shows whatever key
 * SDKHelper.mUmengAppKey holds. The run button is enabled only while the key field has text.
 * Pressing it writes the trimmed key back to SDKHelper and starts SDKHelper.quickIntegration. The
 * static log area lets other classes such as FileUtils append messages.
 */
package com.umeng.integration;

import com.umeng.integration.utils.SDKHelper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MainFrame extends JFrame{

	private static final long serialVersionUID = 1L;

	/**
	 * Field initializers run before the constructor body, so SDKHelper's platform and component
	 * lists are read as soon as the frame is created, before any project directory is chosen.
	 */
	CompPanel mPlatformsPanel = new CompPanel(SDKHelper.getPlatforms(), 4);
	CompPanel mCompPanel = new CompPanel(SDKHelper.getComponents(), 3);
	JTextField umengAppKeyTextField;
	JButton okButton;
	JPanel mInputJPanel = new JPanel();

	/**
	 * Static so non-UI code can log without a frame reference; there is one log area per JVM,
	 * shared by every frame.
	 */
	public static JTextArea mLogTextArea = new JTextArea();

	protected MainFrame(){
		Container mainContainer = this.getContentPane();
		mainContainer.setLayout(new BorderLayout());

		mInputJPanel.setLayout(new GridLayout(2,2));
		mInputJPanel.setBorder(BorderFactory.createTitledBorder("工程信息"));
		//基本信息配置，包括工程目录，Umeng AppKey
		JLabel projLabel = new JLabel("工程根目录 : ");
		mInputJPanel.add(projLabel);
		JButton projDirButton = new JButton("选择Android工程根目录");
		projDirButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser projDirChooser = new JFileChooser();
				projDirChooser.setDialogTitle("选择Android工程根目录");
				projDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				projDirChooser.setVisible(true);
				int returnVal = projDirChooser.showOpenDialog(MainFrame.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					SDKHelper.mProjRootDir =  projDirChooser.getSelectedFile().getAbsolutePath();
					mLogTextArea.append("Android工程根目录 : " + SDKHelper.mProjRootDir + " \n");

					SDKHelper.initXMLDocument();

					// Runs after initXMLDocument so that the field shows the key that call left in
					// SDKHelper. The resulting document events also update the run button.
					umengAppKeyTextField.setText(SDKHelper.mUmengAppKey);
				}

			}
		});		
		mInputJPanel.add(projDirButton);
		JLabel appKeyLabel = new JLabel("友盟AppKey : ");
		mInputJPanel.add(appKeyLabel);
		umengAppKeyTextField = new JTextField(40);
		umengAppKeyTextField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				// Recomputes from the full document length, so deleting the last character
				// disables the run button.
				okButton.setEnabled(e.getDocument().getLength() > 0);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				// okButton is created further down in this constructor; these callbacks fire only
				// on later edits, when it already exists.
				if (e.getLength() > 0) {
					okButton.setEnabled(true);
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		mInputJPanel.add(umengAppKeyTextField);

		mainContainer.add(mInputJPanel, BorderLayout.NORTH);

		JPanel selectPanel = new JPanel();
		GridLayout selectLayout = new GridLayout(3, 1, 10, 10); // 3 行 1列
		selectPanel.setLayout(selectLayout);


		selectPanel.add(mPlatformsPanel);
		selectPanel.add(mCompPanel);

		mLogTextArea.setEditable(false);
		JScrollPane logJScrollPane = new JScrollPane(mLogTextArea);
		selectPanel.add(logJScrollPane);
		
		mainContainer.add(selectPanel, BorderLayout.CENTER);

		okButton = new JButton("快速集成!");
		okButton.setEnabled(false);
		okButton.setBounds(560, 440, 150, 60);
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("copy res.");
				// The key is read from the field at click time, so manual edits made after loading
				// the project override the value loaded from it.
				SDKHelper.mUmengAppKey = umengAppKeyTextField.getText().trim();
				SDKHelper.quickIntegration();
			}
		});

		JPanel okPanel = new JPanel();
		okPanel.add(okButton);
		mainContainer.add(okPanel, BorderLayout.SOUTH);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				MainFrame.this.dispose();
				System.exit(0);
			}
		});
		
		this.setTitle("友盟社会化组件快速集成工具 (自动拷贝jar包和资源 )");
		mLogTextArea.append("****** 请先选择项目根目录 ******* \n");
	}

	public static void main(String[] args) {

		MainFrame mainFrame = new MainFrame();
		mainFrame.setBounds(200, 100, 720, 480);
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainFrame.setVisible(true);
	}


}
