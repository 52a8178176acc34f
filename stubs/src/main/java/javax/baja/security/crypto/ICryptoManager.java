/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.security.crypto;

import javax.baja.nre.security.ClientTlsParameters;
import javax.net.SocketFactory;

public interface ICryptoManager {
  SocketFactory getClientSocketFactory(ClientTlsParameters params) throws Exception;
}
