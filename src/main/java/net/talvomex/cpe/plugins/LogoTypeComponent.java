package net.talvomex.cpe.plugins;

import java.awt.FlowLayout;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;


/**
 * Shows an image and returns it as a Base64 string, either as loaded or from a newly chosen file.
 */
public class LogoTypeComponent extends TypeComponent implements ActionListener {

	private JButton btnFileChoser;
	private File imgFileName;
	private JFileChooser fileChoser;
	private JLabel lblImage;
	/**
	 * Maximum image height in pixels; taller images are rejected when chosen.
	 */
	private int strImageHeight = 75;
	private boolean bFileChosen;
	private String encodedImageData;

	public LogoTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
		super(instance, errorTracker);
		btnFileChoser = new JButton("Choose a logo");
		btnFileChoser.addActionListener(this);
		lblImage = new JLabel("No image selected");
		bFileChosen = false;
	}

	/**
	 * This method converts the Base 64 encoded String into image for display on
	 * policy browser
	 * 
	 * @param value
	 *            Base 64 encoded image data
	 * 
	 */

	public void setValue(final Object value) {
		// Kept so getValue can return the loaded value unchanged when no new file is accepted.
		encodedImageData = (String) value;
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(encodedImageData);
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			BufferedImage image = ImageIO.read(stream);
			ImageIcon logo = new ImageIcon(image);
			lblImage.setText("");
			lblImage.setIcon(logo);

			// ImageIcon reports a failed load through its status rather than by throwing. Throwing
			// here sends such images to the same message as a decode failure.
			switch (logo.getImageLoadStatus()) {
			case MediaTracker.ABORTED:
			case MediaTracker.ERRORED:
				throw new Exception();

			default:
			}

		} catch (Exception e) {
			e.printStackTrace();
			lblImage.setText("Unable to retrieve saved image");
		}

	}

	/**
	 * This method reads the image file from file system using File InputStream
	 * and convert it to Base 64 encoded String for storage
	 * 
	 * @return encoded Image string
	 * 
	 */

	public Object getValue() {
		// A newly accepted file takes precedence. If reading it fails, the previously loaded value
		// is returned and an error is shown.
		Object encodedOutput = null;
		try {
			// if an image file is choseen by user from file system
			if (bFileChosen && imgFileName != null) {
				encodedOutput = encodeBase64(imgFileName, null);
			} else {
				encodedOutput = encodedImageData;
			}

		} catch (Exception e) {
			e.printStackTrace();

			if (encodedImageData != null) {
				encodedOutput = encodedImageData;
			} else {
				encodedOutput = null;
			}
			JOptionPane.showMessageDialog(null,
					"Unable to store the Image", "Error",
					JOptionPane.ERROR_MESSAGE);
		}

		return encodedOutput;
	}

	/**
	 * This method converts the Image File into Base 64 Encoded String
	 * 
	 * @param imgFileName,
	 *            encodedImageData
	 * 
	 */

	private String encodeBase64(File imgFileName, String encodedImageData)
			throws Exception {
		// This returns the Base64 text of the file's bytes, or of the given
		// string when there is no file. encodeBuffer breaks the output into lines, which
		// decodeBuffer accepts.
		byte[] buffer = null;
		if (imgFileName != null) {

			FileInputStream in = new FileInputStream(imgFileName);
			buffer = new byte[(int) imgFileName.length()];
			in.read(buffer);
			in.close();
		} else if (encodedImageData != null) {
			buffer = encodedImageData.getBytes();
		}
		encodedImageData = Base64.getMimeEncoder(76, System.getProperty("line.separator").getBytes()).encodeToString(buffer);
		return encodedImageData;

	}

	protected void createComponent() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panel.add(btnFileChoser);
		panel.add(lblImage);
		getPanel().add(panel);
		// The validation listener must be a FocusListener or this cast throws.
		btnFileChoser
				.addFocusListener((FocusListener) getValidationListener());
	}

	public void actionPerformed(ActionEvent ae) {
		if (fileChoser == null) {
			// Created once and reused, starting in the working directory.
			fileChoser = new JFileChooser(".");
			fileChoser.addChoosableFileFilter(new FileNameExtensionFilter("Images", new String[] {"png", "jpg", "jpeg", "gif", "tif", "tiff", "bmp"}));
		}

		int selection = fileChoser.showDialog(getPanel(), "Select Logo");
		if (selection == JFileChooser.APPROVE_OPTION) {
			File previousFile = imgFileName;
			boolean previousChosen = bFileChosen;
			imgFileName = fileChoser.getSelectedFile();
			// Cleared so the next dialog does not preselect the last file.
			fileChoser.setSelectedFile(null);
			ImageIcon logo = null;
			try {
				BufferedImage image = ImageIO.read(imgFileName);
				logo = new ImageIcon(image);
			} catch (Exception e) {
				//eat it.  Handled below.
			}
			// Any read failure leaves logo null and lands here.
			if (logo == null) {
				String err = "Invalid image.  Please choose from .png, .jpg, .gif, .tiff or .bmp file types.";
				JOptionPane.showMessageDialog(null,
						err,
						"Invalid Image", JOptionPane.ERROR_MESSAGE);
				imgFileName = previousFile;
				bFileChosen = previousChosen;
			} else {
				// Example: an 80 pixel tall image is rejected and a 75 pixel one is accepted.
				// After a rejection the label still shows the earlier image, and getValue returns
				// the earlier value.
				if (logo.getIconHeight() > strImageHeight) {
					String err = "Height of the image cannot be more than "
							+ strImageHeight + " pixels";

					JOptionPane.showMessageDialog(null,
							err,
							"Image Too Large", JOptionPane.ERROR_MESSAGE);
					imgFileName = previousFile;
					bFileChosen = previousChosen;

				} else {
					bFileChosen = true;
					lblImage.setText("");
					lblImage.setIcon(logo);
				}
			}
		}

	}
}
