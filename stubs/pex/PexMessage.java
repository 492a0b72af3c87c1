// Stand-in for the socket client library's message base type (see PexClient).
package pex;

public class PexMessage {
}
