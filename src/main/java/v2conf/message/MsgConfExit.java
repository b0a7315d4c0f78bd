package v2conf.message;

import java.io.Serializable;

// Leave the conference
public class MsgConfExit implements Serializable
{
}
