/*
 * Bean answer of generateTransaction, filled by the Axis bean deserializer through its setters.
 * score is a primitive int, so an answer that leaves it out reads as 0, the same as a real score
 * of zero.
 */
package belnelor;

/**
 * Answer of generateTransaction: "OK" with a score, or an error code.
 */
public class TransactionOut implements java.io.Serializable {
    private String result;
    private int score;
    private String transactionControlNumber;

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public String getTransactionControlNumber() { return transactionControlNumber; }
    public void setTransactionControlNumber(String transactionControlNumber) { this.transactionControlNumber = transactionControlNumber; }
}
