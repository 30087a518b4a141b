// ND.ShareTo: one recipient of a direct share, built as new ShareTo(contact.getAccount(),
// contact.getName()). It stands apart from ND.thrift because the first commit's ShareRequest
// (declared in existing_nd.thrift) holds a list of it.
namespace java ND

struct ShareTo {
  1: string account,
  2: string name
}
