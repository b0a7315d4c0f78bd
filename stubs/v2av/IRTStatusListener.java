// Stand-in for the native engine's real-time status (bit rate) listener: the stand-in engine reports
// no status, so it has nothing to receive.
package v2av;

public class IRTStatusListener
{
}
