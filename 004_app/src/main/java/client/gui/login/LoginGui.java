/*
 * Takes a name and an optional password and signs in through Authenticator: an empty password
 * gives an offline login, and anything else a password login whose null result counts as failure.
 * The text fields are created in initGui, so drawScreen, keyTyped and mouseClicked depend on it
 * having run first. Errors are stored in errorMessage with showError and drawn in red near the top
 * until errorTimer reports 5000 has passed. Success or Cancel returns to the previous screen.
 */
package client.gui.login;

import app.client2.Authenticator;
import app.client2.ClientAccess;
import app.client.core.common.util.ElapsedTimer;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

public class LoginGui extends GuiScreen
{
	private GuiScreen previousScreen;
	private GuiTextField usernameField;
	private MaskedTextField passwordField;
	private String errorMessage;
	private boolean showError;
	/**
	 * Reset on every frame while no error is shown, so its count starts from about when an error
	 * first appears.
	 */
	private ElapsedTimer errorTimer;
	
	public LoginGui(GuiScreen previousScreen)
	{
		this.previousScreen = previousScreen;
		this.errorTimer = new ElapsedTimer();
	}
	
	@Override
	public void initGui()
	{
		// Left edge that centres the 200-pixel fields: on a 400-wide screen it is 100, so the
		// fields span 100 to 300.
		int centered = width / 2 - 100;
		int fieldWidth = 200;
		usernameField = new GuiTextField(3, ClientAccess.getInstance().getFontRenderer(), centered, height / 2 - 50, fieldWidth, 20);
		passwordField = new MaskedTextField(5, ClientAccess.getInstance().getFontRenderer(), centered, height / 2 - 10, fieldWidth, 20);
		buttonList.add(new GuiButton(0, width / 2 - 105, height - 25, 100, 20, "Cancel"));
		buttonList.add(new GuiButton(1, width / 2 + 5, height - 25, 100, 20, "Login"));
	}
	
	@Override
	public void drawScreen(int mouseX, int mouseY, float partialTicks)
	{
		drawDefaultBackground();
		usernameField.drawTextBox();
		passwordField.drawTextBox();
		if(showError)
		{
			drawCenteredString(ClientAccess.getInstance().getFontRenderer(), errorMessage, width / 2, 30, 0xFF0000);
			// Once the error is hidden, the next frame goes through the else branch and resets the
			// timer for the next error.
			if(errorTimer.hasPassed(5000.0F))
			{
				showError = false;
			}
		}
		else
		{
			errorTimer.reset();
		}
		drawCenteredString(ClientAccess.getInstance().getFontRenderer(), "Username (Minecraft)/Email (Mojang):", width / 2, height / 2 - 65, 0xFFFFFF);
		drawCenteredString(ClientAccess.getInstance().getFontRenderer(), "Password (Leave blank for cracked):", width / 2, height / 2 - 25, 0xFFFFFF);
		errorTimer.update();
		super.drawScreen(mouseX, mouseY, partialTicks);
	}
	
	@Override
	protected void keyTyped(char typedChar, int keyCode)
	{
		// Key code 15 moves focus from the name field to the password field and back, and gives it
		// to the name field when neither has it.
		if(keyCode == 15)
		{
			if(usernameField.isFocused())
			{
				usernameField.setFocused(false);
				this.passwordField.setFocused(true);
			}
			else if(this.passwordField.isFocused())
			{
				usernameField.setFocused(true);
				this.passwordField.setFocused(false);
			}
			else
			{
				usernameField.setFocused(true);
				this.passwordField.setFocused(false);
			}
		}
		// The key is handed to both fields only after the focus switch above has been applied.
		usernameField.textboxKeyTyped(typedChar, keyCode);
		this.passwordField.textboxKeyTyped(typedChar, keyCode);
	}

	@Override
	protected void actionPerformed(GuiButton button)
	{
		if(button.id == 0)
		{
			ClientAccess.getInstance().getMinecraft().displayGuiScreen(previousScreen);
		}
		else if(button.id == 1)
		{
			String username = usernameField.getText(), password = passwordField.getText();
			// Names are compared without case against four fixed names, so any casing of them is
			// refused, and this check runs before the empty-name check.
			if(username.toLowerCase().equals("Skylark".toLowerCase()) || username.toLowerCase().equals("BlueRiverQueen".toLowerCase()) || username.toLowerCase().equals("Brightcode".toLowerCase()) || username.toLowerCase().equals("PixelFox".toLowerCase()))
			{
				this.errorMessage = "You cannot imposter that user";
				this.showError = true;
			}
			else if(username.length() == 0)
			{
				this.errorMessage = "Please enter a username!";
				this.showError = true;
			}
			else if(password.length() == 0)
			{
				// No password: offline (cracked) login with the name alone.
				if(username.contains("@"))
				{
					// A name with '@' is taken as an email, which the label ties to password
					// login, so it is refused for offline login.
					this.errorMessage = "The provided username is not a valid username!";
					this.showError = true;
				}
				else
				{
					Authenticator.loginOffline(username);
					ClientAccess.getInstance().getMinecraft().displayGuiScreen(previousScreen);
				}
			}
			else
			{
				if(Authenticator.loginWithPassword(username, password) == null)
				{
					this.errorMessage = "Invalid credentials!";
					this.showError = true;
				}
				else
				{
					ClientAccess.getInstance().getMinecraft().displayGuiScreen(previousScreen);
				}
			}
		}
	}
	
	@Override
	protected void mouseClicked(int mouseX, int mouseY, int mouseButton)
	{
		// Both fields get the click so each can update its own focus before super handles the
		// buttons.
		usernameField.mouseClicked(mouseX, mouseY, mouseButton);
		passwordField.mouseClicked(mouseX, mouseY, mouseButton);
		super.mouseClicked(mouseX, mouseY, mouseButton);
	}
	
	@Override
	protected void mouseReleased(int mouseX, int mouseY, int mouseButton)
	{
		super.mouseReleased(mouseX, mouseY, mouseButton);
	}
}
