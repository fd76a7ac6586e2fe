package app.client.render;

// The render helpers under the name some modules use
public class RenderUtil extends app.client2.RenderUtil {
}
