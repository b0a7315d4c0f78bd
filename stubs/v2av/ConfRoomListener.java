// Replacement for the engine library's enter callback: how V2Application.TryEnterConf answers.
package v2av;

public interface ConfRoomListener
{
	// called once, on the main thread
	void OnEnterState(boolean success);
}
