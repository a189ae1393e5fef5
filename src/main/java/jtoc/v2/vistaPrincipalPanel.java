/*
 * Swing panel that shows identity-card data, a fingerprint capture area, a verification result
 * image and two hand images at fixed pixel positions. Other classes fill it through setDatos or
 * setDatosNewCI, then swap images with showImagenEsperar, showDedoAVerificar and
 * showImageAndResult; the last of these also records the transaction id and sets didVerify. The
 * cancel button forwards to the Controller given by setCtrl.
 */
package jtoc.v2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

public class vistaPrincipalPanel extends JPanel {
	private static final long serialVersionUID = 5498832387634852926L;
	private JLabel lblMascara;
	private JTextField runTxt1;
	private JTextField paternoTxt1;
	public JLabel jLabelImage;
	private JTextField nacTxt1;
	private JTextField fechaTxt1;
	private JTextField serieTxt1;
	private JTextField dedoTxt;
	public JLabel lblResultados;
	private Controller ctrl;
	private JLabel lblStatus;
	private JLabel lblCabecera;
	
	private JButton btnCancelar;
	
	JFrame frame;
	private JTextField txtNombres;
	private JTextField txtFechaNacimiento;
	private JTextField txtGenero;
	private JLabel lblManoIzquierda;
	private JLabel lblManoDerecha;

	public vistaPrincipalPanel() {
		this.setBorder(new LineBorder(new Color(0, 0, 0)));
		this.setBackground(Color.WHITE);
		// With a null layout every component is placed only by its own setBounds. The show methods
		// scale images to those sizes, for example 150x150 for lblResultados and 62x108 for each
		// hand label.
		this.setLayout(null);
		
		btnCancelar = new JButton("");
		// The listener calls cancelarTOC, which dereferences ctrl, so setCtrl must be called
		// before the user can press the button.
		btnCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelarTOC();
			}
		});
		
		runTxt1 = new JTextField();
		runTxt1.setBounds(60, 105, 200, 20);
		this.add(runTxt1);
		runTxt1.setForeground(Color.GRAY);
		runTxt1.setBackground(new Color(255, 255, 255));
		runTxt1.setEditable(false);
		runTxt1.setColumns(10);

		txtNombres = new JTextField();
		txtNombres.setBackground(new Color(255, 255, 255));
		txtNombres.setForeground(Color.GRAY);
		txtNombres.setEditable(false);
		txtNombres.setBounds(60, 150, 200, 20);
		this.add(txtNombres);
		txtNombres.setColumns(10);

		paternoTxt1 = new JTextField();
		paternoTxt1.setBounds(60, 195, 200, 20);
		this.add(paternoTxt1);
		paternoTxt1.setForeground(Color.GRAY);
		paternoTxt1.setBackground(new Color(255, 255, 255));
		paternoTxt1.setEditable(false);
		paternoTxt1.setColumns(10);

		nacTxt1 = new JTextField();
		nacTxt1.setBounds(60, 235, 200, 20);
		this.add(nacTxt1);
		nacTxt1.setForeground(Color.GRAY);
		nacTxt1.setBackground(new Color(255, 255, 255));
		nacTxt1.setEditable(false);
		nacTxt1.setColumns(10);
		
		txtFechaNacimiento = new JTextField();
		txtFechaNacimiento.setBackground(Color.WHITE);
		txtFechaNacimiento.setForeground(Color.GRAY);
		txtFechaNacimiento.setEditable(false);
		txtFechaNacimiento.setBounds(60, 280, 200, 20);
		this.add(txtFechaNacimiento);
		txtFechaNacimiento.setColumns(10);
		
		txtGenero = new JTextField();
		txtGenero.setForeground(Color.GRAY);
		txtGenero.setEditable(false);
		txtGenero.setBackground(Color.WHITE);
		txtGenero.setBounds(60, 320, 200, 20);
		this.add(txtGenero);
		txtGenero.setColumns(10);

		fechaTxt1 = new JTextField();
		fechaTxt1.setBounds(60, 365, 200, 20);
		this.add(fechaTxt1);
		fechaTxt1.setForeground(Color.GRAY);
		fechaTxt1.setBackground(new Color(255, 255, 255));
		fechaTxt1.setEditable(false);
		fechaTxt1.setColumns(10);

		serieTxt1 = new JTextField();
		serieTxt1.setBounds(60, 405, 200, 20);
		this.add(serieTxt1);
		serieTxt1.setForeground(Color.GRAY);
		serieTxt1.setBackground(new Color(255, 255, 255));
		serieTxt1.setEditable(false);
		serieTxt1.setColumns(10);

		dedoTxt = new JTextField();
		dedoTxt.setBounds(525, 310, 200, 20);
		this.add(dedoTxt);
		dedoTxt.setEditable(false);
		dedoTxt.setForeground(Color.GRAY);
		dedoTxt.setColumns(10);

		lblManoIzquierda = new JLabel("");
		lblManoIzquierda.setBounds(570, 341, 62, 108);
		this.add(lblManoIzquierda);
		
		lblManoDerecha = new JLabel("");
		lblManoDerecha.setBounds(642, 341, 62, 108);
		this.add(lblManoDerecha);
		
		// Class.getResource with a leading slash resolves from the classpath root. The show
		// methods instead pass names to ClassLoader.getResource, which takes paths without a
		// leading slash.
		btnCancelar.setIcon(new ImageIcon(vistaPrincipalPanel.class
				.getResource("/jtoc/v2/img/48px-Crystal_Clear_action_exit.png")));

		btnCancelar.setBounds(730, 409, 50, 50);
		this.add(btnCancelar);
		
		lblStatus = new JLabel("Status");
		lblStatus.setBounds(75, 436, 450, 21);
		this.add(lblStatus);
		lblStatus.setForeground(Color.GRAY);

		jLabelImage = new JLabel("Capture Huella");
		jLabelImage.setBounds(555, 105, 157, 150);
		this.add(jLabelImage);
		jLabelImage.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelImage.setBorder(new EtchedBorder(EtchedBorder.RAISED,
				new Color(0, 84, 227), new Color(122, 150, 223)));
		jLabelImage.setBackground(new Color(51, 0, 102));

		lblResultados = new JLabel("");
		lblResultados.setBounds(320, 105, 150, 150);
		this.add(lblResultados);
		lblResultados.setHorizontalAlignment(SwingConstants.CENTER);
		lblResultados.setBorder(new LineBorder(Color.WHITE, 0, true));
		lblResultados.setBackground(new Color(51, 0, 102));

		lblCabecera = new JLabel("");
		lblCabecera.setBackground(Color.LIGHT_GRAY);
		lblCabecera.setForeground(Color.LIGHT_GRAY);
		lblCabecera.setFont(new Font("Arial", Font.BOLD, 16));
		lblCabecera.setHorizontalAlignment(SwingConstants.CENTER);
		lblCabecera.setBounds(10, 11, 770, 22);
		this.add(lblCabecera);
		
		// In Swing, components added earlier sit on top. Adding this 770x448 image last therefore
		// places it behind every other field and label as the panel background; adding it earlier
		// would hide them.
		lblMascara = new JLabel("");
		
		lblMascara.setIcon(new ImageIcon(vistaPrincipalPanel.class.getResource("/jtoc/v2/img/pantalla_principal_v3.png")));
		
		lblMascara.setBackground(new Color(51, 0, 102));
		lblMascara.setBounds(10, 11, 770, 448);
		this.add(lblMascara);
	}


	public void setCtrl(Controller ctrl) {
		this.ctrl = ctrl;
	}

	public void setCabecera(String header) {
		if (lblCabecera == null)
		{
			System.out.println("(setCabecera) lblCabecera es null!!!");
		}
		else
		{
			// A null or empty header is ignored with a console message, so the previous header
			// text stays in place.
			if (header != null && !header.isEmpty())
			{
				lblCabecera.setText(header);	
			}
			else
			{
				System.out.println("(setCabecera) Texto de cabecera viene null!!!");
			}
		}
	}

	public void setCancelarVisible(boolean status) {
		btnCancelar.setVisible(status);
	}

	public void setStatusText(String msg) {
		lblStatus.setText(msg);
	}

	/**
	 * Fills the fields for the shorter card data set and leaves names, birth date and gender
	 * untouched. It clears both the capture image and the result image.
	 */
	public void setDatos(String rut, String apepaterno, String fechaVenc,
			String nSerie, String nac, String dedo) {
		runTxt1.setText(rut);
		paternoTxt1.setText(apepaterno);
		nacTxt1.setText(nac);
		fechaTxt1.setText(fechaVenc);
		serieTxt1.setText(nSerie);
		dedoTxt.setText(dedo);
		lblStatus.setText("Obtenido: Datos de Cédula");
		jLabelImage.setIcon(null);
		lblResultados.setIcon(null);

	}
	
	/**
	 * Fills every text field, including names, birth date and gender, but clears only the capture
	 * image. An earlier result icon in lblResultados stays until it is replaced.
	 */
	public void setDatosNewCI(String run, String nombres, String apellidos, 
			String nacionalidad, String fechaNacimiento, String genero,
			String fechaVencimiento, String nSerieCI, String dedos) {
		runTxt1.setText(run);
		txtNombres.setText(nombres);
		paternoTxt1.setText(apellidos);
		nacTxt1.setText(nacionalidad);
		txtFechaNacimiento.setText(fechaNacimiento);
		txtGenero.setText(genero);
		fechaTxt1.setText(fechaVencimiento);
		serieTxt1.setText(nSerieCI);
		dedoTxt.setText(dedos);
		lblStatus.setText("Obtenido: Datos de Cédula");
		jLabelImage.setIcon(null);

	}
	
	public void resetManos(){
		lblManoDerecha.setIcon(null);
		lblManoIzquierda.setIcon(null);
	}
	
	/**
	 * img must name a classpath resource. The image is scaled to the result label's current size
	 * (150x150 as laid out) before it is shown.
	 */
	public void showImageAndResult(String img, String trxid, int score) {
		ClassLoader cldr = this.getClass().getClassLoader();
		URL imageURL = cldr.getResource(img);
		
		ImageIcon icon = new ImageIcon(imageURL);
		Image resc = icon.getImage()
				.getScaledInstance(lblResultados.getWidth(), lblResultados.getHeight(), Image.SCALE_DEFAULT);

		lblResultados.setIcon(new ImageIcon(resc));
		lblStatus.setText("Numero de Transaccion: " + trxid + " Score: "
				+ score);

		// The transaction id and flag are stored in package-visible fields, so other classes in
		// the package can read them after this call.
		this.trxid = trxid;
		didVerify = true;
	}

	public void showImagenEsperar(String img) {

		ClassLoader cldr = this.getClass().getClassLoader();
		URL imageURL = cldr.getResource(img);
		
		ImageIcon icon = new ImageIcon(imageURL);
		Image resc = icon.getImage()
				.getScaledInstance(lblResultados.getWidth(), lblResultados.getHeight(), Image.SCALE_DEFAULT);

		lblResultados.setIcon(new ImageIcon(resc));
	}

	/**
	 * Both names must resolve to classpath resources. Each image is scaled to its 62x108 label:
	 * the right-hand image goes to the label at x 642 and the left-hand one to the label at x 570.
	 */
	public void showDedoAVerificar(String manoDerecha, String manoIzquierda) {

		ClassLoader cldr = this.getClass().getClassLoader();
		URL imageURL = cldr.getResource(manoDerecha);
		URL imageURL2 = cldr.getResource(manoIzquierda);
		
		ImageIcon icon = new ImageIcon(imageURL);
		ImageIcon icon2 = new ImageIcon(imageURL2);
		
		Image resc = icon.getImage()
				.getScaledInstance(lblManoDerecha.getWidth(), lblManoDerecha.getHeight(), Image.SCALE_DEFAULT);
		
		Image resc2 = icon2.getImage()
				.getScaledInstance(lblManoIzquierda.getWidth(), lblManoIzquierda.getHeight(), Image.SCALE_DEFAULT);

		lblManoDerecha.setIcon(new ImageIcon(resc));
		lblManoIzquierda.setIcon(new ImageIcon(resc2));
	}
	/**
	 * Passes the fixed name "cancelarTOC" to the controller's ejecutarJavascript.
	 */
	private void cancelarTOC() {
		ctrl.ejecutarJavascript("cancelarTOC");
	}
	
	/**
	 * These getters return the live components, so any change a caller makes shows up on the panel
	 * directly.
	 */
	public JLabel getLblStatus() {
		return lblStatus;
	}

	public JTextField getPaternoTxt1() {
		return paternoTxt1;
	}

	public JLabel getLblManoIzquierda() {
		return lblManoIzquierda;
	}

	public JLabel getLblManoDerecha() {
		return lblManoDerecha;
	}

	public JTextField getRunTxt1() {
		return runTxt1;
	}
	/**
	 * Only showImageAndResult sets these. They stay false and empty until a result is shown, and
	 * nothing in this class resets them.
	 */
	boolean didVerify = false;
	String trxid = "";

}
